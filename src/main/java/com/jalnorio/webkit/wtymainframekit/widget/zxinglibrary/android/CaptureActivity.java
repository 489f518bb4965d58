/*
 * The camera is opened in onResume and released in onPause, so each return to the foreground opens
 * it again. The preview starts only once both the camera and the surface exist: hasSurface records
 * the surface, and whichever of openCamera and surfaceCreated runs second calls startPreview.
 * Frames come through a one-shot callback that is set again after each frame that fails to decode,
 * so frames are decoded one after another. finishWith releases the camera before it sets RESULT_OK
 * and finishes, both for a decoded text and for a failure.
 */
package com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common.Constant;

import java.io.IOException;
import java.util.List;

/**
 * QR scan (openQRCode): previews the back camera on a SurfaceView and decodes each preview frame
 * with zxing until one holds a QR code. Returns RESULT_OK with Constant.CODED_CONTENT = the text,
 * or "扫描失败" when the camera cannot be opened; back or the back button return RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Failures go back as RESULT_OK content, not as a cancel, so a caller can tell a failure from
     * a decoded code only by this text.
     */
    public static final String SCAN_FAILED = "扫描失败";

    private SurfaceHolder holder;
    /**
     * True from surfaceCreated until surfaceDestroyed; it tells openCamera whether to start the
     * preview now or leave that to surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Non-null only while the camera is held; releaseCamera sets it back to null, which openCamera
     * and onPreviewFrame test.
     */
    private Camera camera;
    /**
     * The size the camera actually applied, read back after setParameters; decode needs it to read
     * the frame buffer.
     */
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_wtymainframekit_capture_activity_layout);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openCamera returns at once if the camera is still held, so repeated resumes do not open
        // it twice.
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Opens the back camera, picks a preview size and waits for frames; on failure returns "扫描失败". */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            int id = backCameraId();
            // -1 means no camera faces back; the scan ends with the failure text, and no other
            // camera is tried.
            if (id < 0) {
                finishWith(SCAN_FAILED);
                return;
            }
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // choosePreviewSize returns null only for a null list; the camera then keeps its own
            // default size.
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when it is listed, because setParameters fails on
            // values the camera does not support.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // Read back after setParameters so that previewWidth and previewHeight match the
            // frames that actually arrive, not only the size that was asked for.
            Camera.Size real = camera.getParameters().getPreviewSize();
            previewWidth = real.width;
            previewHeight = real.height;
            // Rotates only what is shown; the bytes given to onPreviewFrame stay in the camera's
            // landscape layout.
            camera.setDisplayOrientation(90);
            camera.setOneShotPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        } catch (RuntimeException e) {
            releaseCamera();
            finishWith(SCAN_FAILED);
        }
    }

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /** The supported size nearest in area to the screen (the camera's frames are landscape). */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Area only, so orientation does not matter: for a 1080x1920 screen the target is
        // 2,073,600, and 1920x1080 (difference 0) beats 1280x720 (difference 1,152,000).
        long target = (long) dm.widthPixels * dm.heightPixels;
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // The strict comparison keeps the earlier size when two sizes tie.
            if (best == null || Math.abs((long) s.width * s.height - target)
                    < Math.abs((long) best.width * best.height - target)) {
                best = s;
            }
        }
        return best;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            finishWith(SCAN_FAILED);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is detached, the preview stopped and the camera released; camera
            // becomes null last, so later frames and openCamera see it as gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame can still arrive after finishWith has begun finishing; it is ignored.
        if (camera == null || isFinishing()) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text != null) {
            finishWith(text);
        } else {
            // Set again only after a frame without a code; after a success finishWith has already
            // released the camera.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Decodes a QR code from an NV21 preview frame; null when the frame holds none. */
    static String decode(byte[] nv21, int width, int height) {
        // An NV21 frame begins with width*height luminance bytes, e.g. 2,073,600 for 1920x1080; a
        // shorter buffer cannot hold them.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        // Reads only the luminance plane, over the whole frame from 0,0, without mirroring.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            // ReaderException covers the reader's not-found, checksum and format failures, and
            // each one maps to null.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void finishWith(String content) {
        releaseCamera();
        setResult(RESULT_OK, new Intent().putExtra(Constant.CODED_CONTENT, content));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // The camera was opened before the surface existed, so the preview starts here.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }
}
