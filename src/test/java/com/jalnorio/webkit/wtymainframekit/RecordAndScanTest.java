/*
 * Follows the two module calls that start a separate activity for a result. Each test takes the
 * intent the main window started, builds that activity from the same intent, and drives it through
 * its buttons or the camera preview callback. handBack then passes its result code and data back
 * to the main window. The module's answer is read as the page callback: a path ending in .m4a for
 * a recording, or a status flag and the decoded text for a scan. Camera info is set on
 * ShadowCamera before the rig is built so the capture screen finds a back camera, or cleared to
 * force failure.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnorio.webkit.wtymainframekit.record.ui.AudioRecordActivity;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** showRecordView and openQRCode: the screen the module starts, driven, and its result handed back as the start does. */
@RunWith(RobolectricTestRunner.class)
public class RecordAndScanTest {
    @Test
    public void recordingReturnsItsPath() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("showRecordView", "{\"maxRecordTime\":\"5\"}");
        // Takes the recorded startActivityForResult. The same intent is reused to build the screen
        // and again in receiveResult, so the result is matched to this request.
        Intent request = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecordActivity.class.getName(), request.getComponent().getClassName());
        // maxRecordTime passes through to the screen as the string it was given.
        assertEquals("5", request.getStringExtra("maxRecordTime"));

        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, request).setup().get();
        // The first click starts recording and the second stops it; handBack then requires that
        // the screen has finished.
        screen.findViewById(R.id.btn_record).performClick();
        screen.findViewById(R.id.btn_record).performClick();
        handBack(app, request, screen);

        assertTrue(app.callback("showRecordView").getString("path").endsWith(".m4a"));
    }

    @Test
    public void recordingStopsAtMaxRecordTime() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("showRecordView", "{\"maxRecordTime\":\"5\"}");
        Intent request = shadowOf(app.main).getNextStartedActivityForResult().intent;
        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, request).setup().get();
        screen.findViewById(R.id.btn_record).performClick();
        // 4900 ms of looper time is just under the 5 s limit, so the screen is still open. 200 ms
        // more passes 5000, and the screen must finish by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        handBack(app, request, screen);

        assertTrue(app.callback("showRecordView").getString("path").endsWith(".m4a"));
    }

    @Test
    public void cancelledRecordingSendsNothing() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("showRecordView", "{\"maxRecordTime\":\"5\"}");
        Intent request = shadowOf(app.main).getNextStartedActivityForResult().intent;
        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, request).setup().get();
        screen.findViewById(R.id.btn_record).performClick();
        // Cancelling after a start must finish the screen without giving the page any callback.
        screen.findViewById(R.id.btn_cancel).performClick();
        handBack(app, request, screen);

        assertNull(app.callback("showRecordView"));
    }

    @Test
    public void scannedQrCodeReturnsItsText() throws Exception {
        // A single back-facing camera at id 0, registered before the rig and the screen so that
        // opening the camera finds it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ModuleRig app = new ModuleRig();
        app.call("openQRCode", "{}");
        Intent request = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());

        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The camera the screen opened is read from its private field so frames can be fed to its
        // preview callback.
        Camera camera = ReflectionHelpers.getField(screen, "camera"); // the device the screen opened
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is width*height luma bytes plus half that for chroma: for 640x480 that is
        // 307200 + 153600 = 460800 bytes, all zero here.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // an empty frame: scanning goes on
        assertFalse(screen.isFinishing());
        // A frame holding the code of the text; decoding it must finish the screen with the text
        // as its result.
        shadowOf(camera).invokePreviewCallback(qrFrame("lesson-7 https://example.org/q?a=1", size.width, size.height));
        handBack(app, request, screen);

        JSONObject result = app.callback("openQRCode");
        assertTrue(result.getBoolean("status"));
        assertEquals("lesson-7 https://example.org/q?a=1", result.getString("info"));
    }

    @Test
    public void scanWithoutCameraFails() throws Exception {
        // With no camera registered the screen cannot open one. Without any driving, it must
        // finish on its own and report status false.
        ShadowCamera.clearCameraInfo();
        ModuleRig app = new ModuleRig();
        app.call("openQRCode", "{}");
        Intent request = shadowOf(app.main).getNextStartedActivityForResult().intent;
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        handBack(app, request, screen);

        assertFalse(app.callback("openQRCode").getBoolean("status"));
    }

    /** The screen has finished: its result goes back to the main window, as the start does. */
    private static void handBack(ModuleRig app, Intent request, Activity screen) {
        // A screen still open here means it never produced a result.
        assertTrue(screen.isFinishing());
        shadowOf(app.main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets the module handle the result and write its callback before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An NV21 preview frame showing the QR code of the text: luminance from the code's modules, chroma neutral. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side: 480 gives 360.
        int side = Math.min(width, height) * 3 / 4;
        // The matrix's own width and height are used from here on, not side, so centring and
        // bounds follow whatever size the writer returns.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the luma bytes it also fills are all overwritten below.
        Arrays.fill(frame, (byte) 128);
        // Centring offsets: a 640x480 frame with a 360x360 code gives left 140 and top 60.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - left, cy = y - top;
                // Pixels outside the code count as light, giving the code a quiet border.
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Only the luma plane, the first width*height bytes, is written: 16 for dark
                // modules and 235 for light, the black and white levels of video-range luma.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
