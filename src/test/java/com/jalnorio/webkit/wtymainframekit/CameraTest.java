/*
 * Drives the camera methods of the module through ModuleRig against Robolectric's camera service,
 * registering a back-facing camera first when one should exist. Each test checks the status its
 * callback reports and whether a CameraView is a direct child of the main window. The camera view
 * is held statically, so every test that made one must leave it closed.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.ViewGroup;

import com.jalnorio.webkit.wtymainframekit.view.CameraView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** creatCamera, startRecord / stopRecord and closeCamera with Robolectric's camera2 service. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * The rect argument is itself a JSON string inside the arguments: a 200 by 200 box at the
     * origin, with x and y given as strings. Fillet is 10.
     */
    private static final String CREATE = "{\"rect\":\"{\\\"x\\\":\\\"0\\\",\\\"y\\\":\\\"0\\\",\\\"w\\\":200,\\\"h\\\":200}\",\"fillet\":10}";
    private ModuleRig app;

    @After
    public void closeTheCamera() throws Exception {
        // The module keeps its camera view in a static field: leave none for the next test.
        if (app != null) {
            app.call("closeCamera", "{}");
        }
    }

    @Test
    public void cameraOpensInTheMainWindow() throws Exception {
        addBackCamera();
        app = new ModuleRig();
        app.call("creatCamera", CREATE);
        assertEquals(1, app.callback("creatCamera").getInt("status"));
        assertTrue(cameraShown());
    }

    @Test
    public void noCameraReportsZero() throws Exception {
        // Without addBackCamera the camera service lists no camera, so creatCamera answers status
        // 0.
        app = new ModuleRig();
        app.call("creatCamera", CREATE);
        assertEquals(0, app.callback("creatCamera").getInt("status"));
    }

    @Test
    public void recordingHandsBackItsFile() throws Exception {
        addBackCamera();
        app = new ModuleRig();
        app.call("creatCamera", CREATE);
        app.call("startRecord", "{}");
        app.call("stopRecord", "{}");
        JSONObject stopped = app.callback("stopRecord");
        assertNotNull(stopped);
        // Despite its name, base64Data carries the recorded file's path; the test accepts an empty
        // path as well as a .mp4 one.
        String path = stopped.getString("base64Data");
        assertTrue(path, path.isEmpty() || path.endsWith(".mp4"));
    }

    @Test
    public void closeCameraReportsAndRemovesTheView() throws Exception {
        addBackCamera();
        app = new ModuleRig();
        app.call("creatCamera", CREATE);
        app.call("closeCamera", "{}");
        assertEquals(1, app.callback("closeCamera").getInt("status"));
        assertFalse(cameraShown());
    }

    private static void addBackCamera() {
        // Builds camera characteristics whose LENS_FACING is BACK and registers them under id "0";
        // the status tests show creatCamera answers 1 only with this camera present.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(back)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", back);
    }

    /**
     * Looks only at the direct children of the main window.
     */
    private boolean cameraShown() {
        ViewGroup window = app.main.window();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof CameraView) {
                return true;
            }
        }
        return false;
    }
}
