/*
 * Drives the main-frame module the way other components reach it, not the way the page does. Each
 * test builds a fresh ModuleRig, gets the module's listener by having the page call
 * initializeConfiguration, then feeds it controller codes or key events, or runs the main window's
 * lifecycle. It then checks what the page received, what was broadcast, or the static state left
 * behind. Codes map to page events: 10001 carries play_url to openVideoPlayerKit, 10100 runs a
 * script, and 10103 and 10104 report the keyboard height. Codes 10002, 10007 and unknown codes
 * send nothing. Static fields such as UzWx.miniToApp and ConstantConfig.isPause live for the whole
 * process.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.i.UZModuleListener;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.uzmap.pkg.uzapp.UZMainActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** What other components send to the page through the module, the module's lifecycle and the delegate's. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {
    @Test
    public void playCodeBecomesOpenVideoPlayerEvent() throws Exception {
        ModuleRig app = new ModuleRig();
        Bundle bundle = new Bundle();
        bundle.putString("play_url", "http://127.0.0.1:9/v.mp4");
        listener(app).onController(10001, bundle);
        // last() gives the text after the newest "event openVideoPlayerKit " line, which must be
        // JSON whose param is the play_url unchanged.
        assertEquals("http://127.0.0.1:9/v.mp4", new JSONObject(app.last("event openVideoPlayerKit")).getString("param"));
    }

    @Test
    public void scriptCodeRunsScriptThatReachesAnotherModule() throws Exception {
        ModuleRig app = new ModuleRig();
        // Cleared first because the field is static and may still hold a value from earlier in the
        // process; only then does the non-null check below prove that this call set it.
        UzWx.miniToApp = null;
        Bundle bundle = new Bundle();
        // The script requires the wx module, returns if it is absent, and otherwise passes the
        // object to miniToApp, so extMsg arriving there shows the script ran and reached another
        // module.
        bundle.putString("param", "(function (p){var o=api.require(\"wx\");if(!o){return}o.miniToApp(p)}).call(this, {\"extMsg\":\"page=3\"});");
        listener(app).onController(10100, bundle);
        assertNotNull(UzWx.miniToApp);
        assertEquals("page=3", UzWx.miniToApp.optString("extMsg"));
    }

    @Test
    public void keyboardCodesBecomeKeyboardEvents() throws Exception {
        ModuleRig app = new ModuleRig();
        Bundle shown = new Bundle();
        shown.putDouble("h", 280);
        listener(app).onController(10103, shown);
        // A delta of 0 makes the double comparison exact: the h given in the bundle must come back
        // as the same number.
        assertEquals(280, new JSONObject(app.last("event addEventKeyboardshow")).getDouble("h"), 0);
        Bundle hidden = new Bundle();
        hidden.putDouble("h", 0);
        listener(app).onController(10104, hidden);
        assertEquals(0, new JSONObject(app.last("event addEventKeyboardhide")).getDouble("h"), 0);
    }

    @Test
    public void ignoredCodesSendNothing() throws Exception {
        ModuleRig app = new ModuleRig();
        listener(app).onController(10002, new Bundle());
        listener(app).onController(10007, new Bundle());
        listener(app).onController(424242, new Bundle());
        // last() matches the prefix plus a space, so "event" catches every event line; null means
        // none of the three codes sent any event.
        assertNull(app.last("event"));
    }

    @Test
    public void logoutAnnouncesItAfterHalfASecond() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("logoutSuccessfulKit", "{\"type\":\"2\"}");
        // Checked right after call() has idled the looper, so the broadcast must not be out yet;
        // this shows it is delayed rather than sent at once.
        assertFalse(ConstantConfig.LOGIN_BROADCAST.equals(lastAction(app)));
        // until() gives up silently after 1000 rounds of 10 ms, so the assert below is what fails
        // on a timeout.
        ModuleRig.until(() -> ConstantConfig.LOGIN_BROADCAST.equals(lastAction(app)));
        assertEquals(ConstantConfig.LOGIN_BROADCAST, lastAction(app));
    }

    @Test
    public void logoutTypeOnePopsAllPages() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openMainFrameKit", "{}");
        app.call("openNativeWebPageKit", "{\"webURL\":\"http://127.0.0.1:9/a.html\"}");
        // openMainFrameKit and openNativeWebPageKit each add one back stack entry, hence 2 before
        // the logout.
        assertEquals(2, BaseConstants.fragmentManager.getBackStackEntryCount());
        app.call("logoutSuccessfulKit", "{\"type\":\"1\"}");
        ModuleRig.until(() -> BaseConstants.fragmentManager.getBackStackEntryCount() == 0);
        assertEquals(0, BaseConstants.fragmentManager.getBackStackEntryCount());
        // Type 1 clears the stack and also drops the current screen reference.
        assertNull(BaseConstants.currentScreen);
    }

    @Test
    public void keyBackAndDestroyDoNothing() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("keyBack", "{}");
        app.call("destroy", "{}");
        assertNull(app.callback("keyBack"));
        assertNull(app.callback("destroy"));
        // The page's keyBack leaves the main window running, unlike the listener's onKeyback in
        // the next test.
        assertFalse(app.main.isFinishing());
    }

    @Test
    public void listenerKeybackFinishesMainWindow() throws Exception {
        ModuleRig app = new ModuleRig();
        listener(app).onKeyback();
        assertTrue(app.main.isFinishing());
    }

    @Test
    public void delegateMarksPauseOnPauseAndFinish() throws Exception {
        // The rig is built only for its setup work; a second main window is built here so its
        // lifecycle can be stepped by hand.
        new ModuleRig();
        ActivityController<UZMainActivity> main = Robolectric.buildActivity(UZMainActivity.class).setup();
        assertFalse(ConstantConfig.isPause);
        main.pause();
        // Pausing sets the flag and resuming clears it; the final pause, stop and destroy must
        // leave it set.
        assertTrue(ConstantConfig.isPause);
        main.resume();
        assertFalse(ConstantConfig.isPause);
        main.pause().stop().destroy();
        assertTrue(ConstantConfig.isPause);
    }

    /** The module as other components reach it; the page's initializeConfiguration makes it the listener. */
    private static UZModuleListener listener(ModuleRig app) throws Exception {
        // Needed on every new rig, because the rig's constructor sets Tools' listener to null.
        app.call("initializeConfiguration", "{}");
        return Tools.getInstance().listener;
    }

    private static String lastAction(ModuleRig app) {
        List<Intent> sent = shadowOf(app.main.getApplication()).getBroadcastIntents();
        // The shadow application records broadcasts in order, so the last one is the newest. An
        // empty list gives "" so callers can compare with equals without a null check.
        return sent.isEmpty() ? "" : String.valueOf(sent.get(sent.size() - 1).getAction());
    }
}
