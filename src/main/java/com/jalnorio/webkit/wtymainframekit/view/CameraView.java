package com.jalnorio.webkit.wtymainframekit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.view.Camera2.Camera2Helper;

import java.io.ByteArrayOutputStream;

/**
 * The camera view of creatCamera: a TextureView with the back camera's preview (Camera2Helper),
 * clipped to rounded corners. It opens the camera at once and reports through CameraStatus:
 * 1 opened, 0 not opened (no camera, no permission, failed or disconnected), 2 a recording could
 * not start. While the page has a camera but no recording (BaseConstants.isRecord and mSchedule set,
 * isRealyRecord not), it sends a JPEG snapshot of the preview every snapshotIntervalMs through
 * Call_Scanner4_ResultBack (base64, status 1), sized BaseConstants.width x height when those are set.
 */
public class CameraView extends FrameLayout {

    public interface Call_Scanner4_ResultBack {
        void call_result_back(String base64, int status);
    }

    public interface CameraStatus {
        void camera_status(int status);
    }

    private final TextureView textureView;
    private final Camera2Helper cameraHelper;
    private final long snapshotIntervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Call_Scanner4_ResultBack resultBack;
    private CameraStatus cameraStatus;

    private final Runnable snapshot = new Runnable() {
        @Override
        public void run() {
            sendSnapshot();
            handler.postDelayed(this, snapshotIntervalMs);
        }
    };

    public CameraView(Context context, double radius, int snapshotIntervalMs) {
        super(context);
        this.snapshotIntervalMs = Math.max(100, snapshotIntervalMs);
        final float r = Double.isNaN(radius) || radius < 0 ? 0 : (float) radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
            }
        });
        setClipToOutline(r > 0);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A new camera takes snapshots again until the page starts recording (startRecord clears it).
        BaseConstants.mSchedule = true;
        cameraHelper = new Camera2Helper(context, textureView);
        cameraHelper.setStatusListener(new Camera2Helper.StatusListener() {
            @Override
            public void onStatus(int status) {
                if (status == Camera2Helper.OPENED) {
                    releaseTimer();
                    handler.postDelayed(snapshot, CameraView.this.snapshotIntervalMs);
                } else if (status == Camera2Helper.NOT_OPENED) {
                    releaseTimer();
                }
                if (cameraStatus != null) {
                    cameraStatus.camera_status(status);
                }
            }
        });
        // Opened after the caller has set its callbacks: a failure may be reported at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraHelper.openCamera();
            }
        });
    }

    public void setCallScannerResultBack(Call_Scanner4_ResultBack resultBack) {
        this.resultBack = resultBack;
    }

    public void setCameraStatus(CameraStatus cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public Camera2Helper getCameraHelper() {
        return cameraHelper;
    }

    /** Starts recording to a file (as soon as the camera is open). */
    public void initRecord() {
        cameraHelper.startRecord();
    }

    /** Stops recording; the helper's BlockVideo gets the file's path. */
    public void stopRecoder() {
        cameraHelper.stopRecord();
    }

    public void releaseTimer() {
        handler.removeCallbacks(snapshot);
    }

    /** Stops the snapshots and any recording and closes the camera (CloseCamera gets 1). */
    public void releaseCamera() {
        releaseTimer();
        cameraHelper.release();
    }

    private void sendSnapshot() {
        if (resultBack == null || !cameraHelper.isOpened() || !BaseConstants.isRecord
                || !BaseConstants.mSchedule || BaseConstants.isRealyRecord || !textureView.isAvailable()) {
            return;
        }
        Bitmap bitmap = BaseConstants.width > 0 && BaseConstants.height > 0
                ? textureView.getBitmap(BaseConstants.width, BaseConstants.height) : textureView.getBitmap();
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        bitmap.recycle();
        resultBack.call_result_back(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), 1);
    }
}
