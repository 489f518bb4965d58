/*
 * Drives isSupportTouchID and verifyTouchID through ModuleRig while the test plays the fingerprint
 * reader through Robolectric's shadow: it sets whether hardware exists and how many fingers are
 * enrolled, then reports matches and misses. Support needs both hardware and an enrolled finger. A
 * verify answers status true and code 1 on a match, and status false and code 2 after the third
 * miss.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;

import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** isSupportTouchID and verifyTouchID as the page calls them, with Robolectric's fingerprint reader. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    @Test
    public void noHardwareIsNotSupported() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("isSupportTouchID", "{}");
        assertFalse(app.callback("isSupportTouchID").getBoolean("status"));
    }

    @Test
    public void hardwareWithoutFingerprintIsNotSupported() throws Exception {
        ModuleRig app = new ModuleRig();
        // Hardware alone, with no enrolled finger, is still not supported.
        reader().setIsHardwareDetected(true);
        app.call("isSupportTouchID", "{}");
        assertFalse(app.callback("isSupportTouchID").getBoolean("status"));
    }

    @Test
    public void enrolledFingerprintIsSupported() throws Exception {
        ModuleRig app = enrolled();
        app.call("isSupportTouchID", "{}");
        assertTrue(app.callback("isSupportTouchID").getBoolean("status"));
    }

    @Test
    public void matchingFingerIsVerified() throws Exception {
        ModuleRig app = enrolled();
        // isSupportTouchID comes first here because nothing has saved openFinger in this run;
        // compare verifyAfterRestartNeedsNoNewSupportCheck.
        app.call("isSupportTouchID", "{}");
        app.call("verifyTouchID", "{}");
        reader().authenticationSucceeds();
        JSONObject result = app.callback("verifyTouchID");
        assertTrue(result.getBoolean("status"));
        assertEquals(1, result.getInt("code"));
    }

    @Test
    public void threeWrongFingersFail() throws Exception {
        ModuleRig app = enrolled();
        app.call("isSupportTouchID", "{}");
        app.call("verifyTouchID", "{}");
        reader().authenticationFails();
        reader().authenticationFails();
        // After two misses there is no answer yet; the callback stays null until the third miss.
        assertEquals(null, app.callback("verifyTouchID"));
        reader().authenticationFails();
        JSONObject result = app.callback("verifyTouchID");
        assertFalse(result.getBoolean("status"));
        assertEquals(2, result.getInt("code"));
    }

    @Test
    public void verifyAfterRestartNeedsNoNewSupportCheck() throws Exception {
        // An earlier run of the app found the reader (the saved "openFinger"); this run verifies at once.
        ModuleRig app = enrolled();
        SharedPreferencesUtil.saveBooleanData(app.main, "openFinger", true);
        app.call("verifyTouchID", "{}");
        reader().authenticationSucceeds();
        assertTrue(app.callback("verifyTouchID").getBoolean("status"));
    }

    @Test
    public void secondVerifyGetsThreeTriesAgain() throws Exception {
        ModuleRig app = enrolled();
        app.call("isSupportTouchID", "{}");
        app.call("verifyTouchID", "{}");
        reader().authenticationFails();
        reader().authenticationFails();
        reader().authenticationFails();
        assertEquals(2, app.callback("verifyTouchID").getInt("code"));
        // A new verify starts counting misses from zero, so one miss before the match still ends
        // in code 1.
        app.call("verifyTouchID", "{}");
        reader().authenticationFails();
        reader().authenticationSucceeds();
        JSONObject result = app.callback("verifyTouchID");
        assertTrue(result.getBoolean("status"));
        assertEquals(1, result.getInt("code"));
    }

    /**
     * Detected hardware plus one enrolled fingerprint is what isSupportTouchID needs to report
     * true.
     */
    private static ModuleRig enrolled() throws Exception {
        ModuleRig app = new ModuleRig();
        reader().setIsHardwareDetected(true);
        reader().setDefaultFingerprints(1);
        return app;
    }

    /**
     * Returns the shadow of the application's FingerprintManager; Robolectric gives each test a
     * fresh application, so these settings do not carry over between tests.
     */
    private static ShadowFingerprintManager reader() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }
}
