/*
 * Covers the page calls that change the session. Login stores the id in shared preferences and
 * broadcasts the login action after a delay. saveUserInfo and clearUserInfo set and clear the
 * login id kept in both ConstantConfig and BaseConstants. A started timer reports its id in
 * endTimer's callback.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Login, user info and timers as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    @Test
    public void loginSavesIdAndAnnouncesIt() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("loginSuccessfulKit", "{\"loginID\":\"u-42\"}");
        // Read back from shared preferences under login_id, with "" as the fallback.
        assertEquals("u-42", SharedPreferencesUtil.getStringData(app.main, "login_id", ""));
        // The login broadcast comes later, so until() lets time pass instead of checking right
        // away.
        ModuleRig.until(() -> lastAction(app).equals(ConstantConfig.LOGIN_BROADCAST));
        assertEquals(ConstantConfig.LOGIN_BROADCAST, lastAction(app));
    }

    @Test
    public void userInfoIsSavedAndCleared() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("saveUserInfo", "{\"loginID\":\"u-7\"}");
        assertEquals("u-7", ConstantConfig.LoginId);
        assertEquals("u-7", BaseConstants.LoginId);
        // Clearing leaves both copies as "", not null.
        app.call("clearUserInfo", "{}");
        assertEquals("", ConstantConfig.LoginId);
        assertEquals("", BaseConstants.LoginId);
    }

    @Test
    public void timerReportsItsId() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("startTimer", "{\"id\":\"lesson-3\"}");
        // The id given to startTimer must come back in endTimer's callback.
        app.call("endTimer", "{\"id\":\"lesson-3\"}");
        JSONObject ended = app.callback("endTimer");
        assertNotNull(ended);
        assertEquals("lesson-3", ended.getString("id"));
    }

    private static String lastAction(ModuleRig app) {
        List<Intent> sent = shadowOf(app.main.getApplication()).getBroadcastIntents();
        // An empty list gives "" so equals in the until condition never meets null.
        return sent.isEmpty() ? "" : String.valueOf(sent.get(sent.size() - 1).getAction());
    }
}
