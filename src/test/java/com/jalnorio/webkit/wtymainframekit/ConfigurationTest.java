/*
 * Checks what the configuration methods leave behind: values saved in shared preferences, static
 * theme fields, the main window's children, the decor view's status bar flag and the last
 * broadcast. Each test builds its own ModuleRig, calls a method with JSON arguments, then reads
 * these places directly.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Configuration and app attributes as the page sets them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * Two tab entries; they are sent as a string value, and the module must save this exact text
     * under CONFIG.
     */
    private static final String TABS = "[{\"tabName\":\"Home\",\"tabIcon\":\"home\"},{\"tabName\":\"Me\",\"tabIcon\":\"me\"}]";

    @Test
    public void initializeConfigurationSavesConfigAndInsertsOverlay() throws Exception {
        ModuleRig app = new ModuleRig();
        int before = app.main.window().getChildCount();
        // JSONObject.quote turns TABS into a JSON string literal, so data arrives as text rather
        // than as an array.
        app.call("initializeConfiguration", "{\"themeColor\":\"#123456\",\"data\":" + org.json.JSONObject.quote(TABS) + "}");
        assertEquals(TABS, SharedPreferencesUtil.getStringData(app.main, "CONFIG", ""));
        assertEquals("#123456", SharedPreferencesUtil.getStringData(app.main, "THEMECOLOR", ""));
        assertEquals(before + 1, app.main.window().getChildCount());
        // The overlay is the newly added child, found at the index equal to the old child count.
        View overlay = app.main.window().getChildAt(before);
        assertTrue(overlay instanceof FrameLayout);
        assertFalse(overlay.isClickable());
    }

    @Test
    public void initializeConfigurationTwiceInsertsOneOverlay() throws Exception {
        ModuleRig app = new ModuleRig();
        int before = app.main.window().getChildCount();
        // A second call must not add a second overlay; empty arguments are enough for the first
        // one to be made.
        app.call("initializeConfiguration", "{}");
        app.call("initializeConfiguration", "{}");
        assertEquals(before + 1, app.main.window().getChildCount());
    }

    @Test
    public void setAppAttrSpreadsThemeColour() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("setAppAttr", "{\"themeColor\":\"#AA5500\",\"textColor\":\"#FFFFFF\"}");
        // One themeColor reaches the video config, the constant config, the base constants and the
        // saved preference alike.
        assertEquals("#AA5500", VideoConfig.THEMECOLOR_STRING);
        assertEquals("#AA5500", ConstantConfig.THEMECOLOR_STRING);
        assertEquals("#AA5500", BaseConstants.THEMECOLOR_STRING);
        assertEquals("#AA5500", SharedPreferencesUtil.getStringData(app.main, "THEMECOLOR", ""));
    }

    @Test
    public void darkStatusBarStyleSetsLightStatusBarFlag() throws Exception {
        ModuleRig app = new ModuleRig();
        // A dark style sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark icons on a light
        // bar; a light style clears it.
        app.call("setStatusBarStyle", "{\"style\":\"dark\"}");
        assertTrue(lightStatusBar(app));
        app.call("setStatusBarStyle", "{\"style\":\"light\"}");
        assertFalse(lightStatusBar(app));
    }

    @Test
    public void statusBarStyleWithoutStyleIsNotDark() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("setStatusBarStyle", "{\"style\":\"dark\"}");
        // Arguments without style clear the flag that the earlier dark call set.
        app.call("setStatusBarStyle", "{}");
        assertFalse(lightStatusBar(app));
    }

    @Test
    public void wifiOnlyOnSavesSwitchesAndBroadcasts() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("changeWifiStatus", "{\"status\":true}");
        // The reads use defaults of -1 and of the opposite boolean, so they fail unless the values
        // were written. Turning the option on saves CONTINUE_SWITCH 2 and WIFISWITCH true.
        assertEquals(2, SharedPreferencesUtil.getIntData(app.main, ConstantConfig.CONTINUE_SWITCH, -1));
        assertTrue(SharedPreferencesUtil.getBooleanData(app.main, ConstantConfig.WIFISWITCH, false));
        assertEquals("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST", lastAction(app));
    }

    @Test
    public void wifiOnlyOffClearsSwitchesAndBroadcasts() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("changeWifiStatus", "{\"status\":false}");
        // Turning the option off saves CONTINUE_SWITCH 0 and WIFISWITCH false.
        assertEquals(0, SharedPreferencesUtil.getIntData(app.main, ConstantConfig.CONTINUE_SWITCH, -1));
        assertFalse(SharedPreferencesUtil.getBooleanData(app.main, ConstantConfig.WIFISWITCH, true));
        assertEquals("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST", lastAction(app));
    }

    private static boolean lightStatusBar(ModuleRig app) {
        return (app.main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /**
     * Gives "" when nothing was sent, so a missing broadcast fails the assertion instead of
     * throwing.
     */
    private static String lastAction(ModuleRig app) {
        List<Intent> sent = shadowOf(app.main.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? "" : String.valueOf(sent.get(sent.size() - 1).getAction());
    }
}
