package com.jalnorio.webkit.wtymainframekit.view.Camera2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 over a TextureView: opens the back camera (or the first one), shows its preview on the
 * view's SurfaceTexture once that is available, and records video to an MP4 file with MediaRecorder
 * (video from a Surface, H.264; sound too when RECORD_AUDIO is granted). All callbacks run on the
 * main looper. Opening needs no texture, so the device opens (and reports) even where no frame is
 * ever drawn.
 */
public class Camera2Helper {
    private static final String TAG = "Camera2Helper";

    public interface CloseCamera {
        void close_camera(int status);
    }

    public interface BlockVideo {
        void blockVideo(String path);
    }

    /** The camera's state for the page: {@link #OPENED}, {@link #NOT_OPENED} or {@link #RECORD_FAILED}. */
    public interface StatusListener {
        void onStatus(int status);
    }

    /** The back camera (or the first one) is open. */
    public static final int OPENED = 1;
    /** No camera, no CAMERA permission, or the device failed or was disconnected. */
    public static final int NOT_OPENED = 0;
    /** The camera is open but a recording could not start (recorder or capture session failed). */
    public static final int RECORD_FAILED = 2;

    /** Recording states: none, waiting for the camera, session being configured, recording. */
    private static final int IDLE = 0, PENDING = 1, STARTING = 2, RECORDING = 3;

    private final Context context;
    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StatusListener statusListener;
    private CloseCamera closeCamera;
    private BlockVideo blockVideo;

    private CameraDevice camera;
    private CameraCaptureSession session;
    private Surface previewSurface;
    private int sensorOrientation = 90;
    private Size videoSize = new Size(640, 480);
    private Size previewSize = new Size(640, 480);
    private boolean opening;
    private boolean openTried;
    private boolean openFailed;
    private boolean released;

    private MediaRecorder recorder;
    private String videoPath;
    private int recordState = IDLE;
    private int sessionGeneration;

    public Camera2Helper(Context context, TextureView textureView) {
        this.context = context;
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                previewSurface = new Surface(texture);
                if (camera != null && recordState == IDLE) {
                    startSession(false);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                previewSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setCloseCamera(CloseCamera closeCamera) {
        this.closeCamera = closeCamera;
    }

    public void setBlockVideo(BlockVideo blockVideo) {
        this.blockVideo = blockVideo;
    }

    public boolean isOpened() {
        return camera != null;
    }

    /** Opens the back camera, once; the end is always reported through the StatusListener. */
    public void openCamera() {
        if (released || openTried) {
            return;
        }
        openTried = true;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = backCameraId(manager);
            if (id == null) {
                openFailed("no camera");
                return;
            }
            readSizes(manager.getCameraCharacteristics(id));
            opening = true;
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    opening = false;
                    camera = device;
                    if (released) {
                        device.close();
                        return;
                    }
                    status(OPENED);
                    if (recordState == PENDING) {
                        startRecordSession();
                    } else if (previewSurface != null) {
                        startSession(false);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    lost(device, "disconnected");
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    lost(device, "error " + error);
                }

                @Override
                public void onClosed(CameraDevice device) {
                    if (camera == device) {
                        camera = null;
                    }
                    if (released) {
                        notifyClosed();
                    }
                }
            }, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            opening = false;
            openFailed(e.toString());
        }
    }

    /** Starts recording now, or as soon as the camera opens. */
    public void startRecord() {
        if (released || recordState != IDLE) {
            return;
        }
        if (camera == null) {
            if (openFailed) {
                status(NOT_OPENED);
                return;
            }
            recordState = PENDING;
            openCamera();
            return;
        }
        startRecordSession();
    }

    /** Stops recording and hands the file's path to BlockVideo ("" when nothing was recorded). */
    public void stopRecord() {
        String path = finishRecording();
        if (camera != null && !released) {
            startSession(false);
        }
        if (blockVideo != null) {
            blockVideo.blockVideo(path);
        }
    }

    /** Stops any recording, closes the camera; CloseCamera gets 1 once the device is closed. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        finishRecording();
        closeSession();
        if (camera != null) {
            camera.close();
        } else if (!opening) {
            notifyClosed();
        }
    }

    private void lost(CameraDevice device, String why) {
        Log.w(TAG, "camera " + why);
        opening = false;
        finishRecording();
        closeSession();
        device.close();
        camera = null;
        openFailed = true;
        if (!released) {
            status(NOT_OPENED);
        }
    }

    private void openFailed(String why) {
        Log.w(TAG, "camera not opened: " + why);
        recordState = IDLE;
        openFailed = true;
        status(NOT_OPENED);
        if (released) {
            notifyClosed();
        }
    }

    private void status(int status) {
        if (statusListener != null) {
            statusListener.onStatus(status);
        }
    }

    private void recordFailed(Exception e) {
        Log.w(TAG, "recording not started", e);
        finishRecording();
        if (camera != null && !released) {
            startSession(false);
            status(RECORD_FAILED);
        }
    }

    private void notifyClosed() {
        if (closeCamera != null) {
            CloseCamera c = closeCamera;
            closeCamera = null;
            c.close_camera(1);
        }
    }

    private static String backCameraId(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return ids.length > 0 ? ids[0] : null;
    }

    private void readSizes(CameraCharacteristics characteristics) {
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (orientation != null) {
            sensorOrientation = orientation;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            videoSize = largestUpTo720p(map.getOutputSizes(MediaRecorder.class), videoSize);
            previewSize = largestUpTo720p(map.getOutputSizes(SurfaceTexture.class), previewSize);
        }
    }

    private static Size largestUpTo720p(Size[] sizes, Size fallback) {
        Size best = null;
        if (sizes != null) {
            for (Size s : sizes) {
                if (s.getWidth() <= 1280 && s.getHeight() <= 720
                        && (best == null || s.getWidth() * s.getHeight() > best.getWidth() * best.getHeight())) {
                    best = s;
                }
            }
        }
        return best != null ? best : fallback;
    }

    private void startRecordSession() {
        try {
            File dir = context.getExternalFilesDir(null);
            dir = new File(dir != null ? dir : context.getFilesDir(), "video");
            dir.mkdirs();
            videoPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
            boolean audio = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoPath);
            recorder.setVideoEncodingBitRate(4_000_000);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOrientationHint(sensorOrientation);
            recorder.prepare();
            recordState = STARTING;
            startSession(true);
        } catch (Exception e) {
            recordFailed(e);
        }
    }

    /** A new capture session: the preview surface if there is one, plus the recorder's when recording. */
    private void startSession(final boolean record) {
        closeSession();
        final int generation = ++sessionGeneration;
        final List<Surface> surfaces = new ArrayList<>();
        if (previewSurface != null) {
            surfaces.add(previewSurface);
        }
        if (record) {
            surfaces.add(recorder.getSurface());
        }
        if (camera == null || surfaces.isEmpty()) {
            return;
        }
        try {
            camera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    if (released || camera == null || generation != sessionGeneration) {
                        s.close();
                        return;
                    }
                    session = s;
                    try {
                        CaptureRequest.Builder builder = camera.createCaptureRequest(
                                record ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                        for (Surface surface : surfaces) {
                            builder.addTarget(surface);
                        }
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        s.setRepeatingRequest(builder.build(), null, handler);
                        if (record) {
                            recorder.start();
                            recordState = RECORDING;
                        }
                    } catch (CameraAccessException | RuntimeException e) {
                        if (record) {
                            recordFailed(e);
                        } else {
                            Log.w(TAG, "preview not started", e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    if (generation != sessionGeneration) {
                        return;
                    }
                    if (record) {
                        recordFailed(new IllegalStateException("session not configured"));
                    } else {
                        Log.w(TAG, "preview session not configured");
                    }
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            if (record) {
                recordFailed(e);
            } else {
                Log.w(TAG, "preview session not created", e);
            }
        }
    }

    private void closeSession() {
        if (session != null) {
            try {
                session.close();
            } catch (RuntimeException ignored) {
            }
            session = null;
        }
    }

    /** Ends any recording; the file's path when one was recorded, otherwise "" (and the file is removed). */
    private String finishRecording() {
        boolean recorded = recordState == RECORDING;
        recordState = IDLE;
        if (recorder == null) {
            return "";
        }
        if (recorded) {
            closeSession();
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "recording had no data", e);
                recorded = false;
            }
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        if (!recorded) {
            new File(videoPath).delete();
            return "";
        }
        return videoPath;
    }
}
