/*
 * Checks how the module builds and removes screens on the fragment manager held in BaseConstants.
 * openMainFrameKit puts TabMain into the content container. openTabbar shows a TabBar and answers
 * through the openTabbar callback. openNativeWebPageKit stacks a SecondBrowserFragment over the
 * current page. Each test starts a new ModuleRig, makes page calls, then looks at the top
 * fragment, its views, the broadcasts and the lines the page received. Where a test must tell one
 * tab callback from two, tee() copies the page output so callback lines can be counted.
 * ModuleRig.last only reports the newest line.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.fragment.SecondBrowserFragment;
import com.jalnorio.webkit.wtymainframekit.fragment.TabBar;
import com.jalnorio.webkit.wtymainframekit.fragment.TabMain;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

/** The main frame, the tab bar and the web pages as the page opens and closes them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * A JSON member without braces, spliced into each openTabbar argument object. It gives two
     * tabs, whose views the tests find as R.id.tab_0 and R.id.tab_1.
     */
    private static final String TWO_TABS = "\"data\":[{\"tabName\":\"Home\",\"tabIcon\":\"home\",\"tabSelectIcon\":\"home_on\"},"
            + "{\"tabName\":\"Me\",\"tabIcon\":\"me\",\"tabSelectIcon\":\"me_on\"}]";

    @Test
    public void openMainFrameKitShowsTabMain() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openMainFrameKit", "{}");
        // Both the module's own record of the current screen and the content container's fragment
        // must be TabMain.
        assertTrue(BaseConstants.currentScreen instanceof TabMain);
        assertTrue(top() instanceof TabMain);
    }

    @Test
    public void openTabbarAnswersDefaultThenTappedTab() throws Exception {
        ModuleRig app = new ModuleRig();
        // defaultSelect is a string; the bar answers right away with index 0 before any tap.
        app.call("openTabbar", "{\"defaultSelect\":\"0\"," + TWO_TABS + "}");
        assertEquals(0, app.callback("openTabbar").getInt("index"));
        assertTrue(top() instanceof TabBar);
        // Tapping the unselected tab 1 sends a second callback. Its name, group1, appears nowhere
        // in the arguments, so it comes from the module's side.
        tab(app, R.id.tab_1).performClick();
        JSONObject tapped = app.callback("openTabbar");
        assertEquals(1, tapped.getInt("index"));
        assertEquals("group1", tapped.getString("name"));
    }

    @Test
    public void tapAfterAnotherCallStillAnswersOpenTabbar() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openTabbar", "{\"defaultSelect\":\"0\"," + TWO_TABS + "}");
        // An unrelated call in between; a later tap must still answer on openTabbar's callback,
        // not on the newest call's.
        app.call("saveImage", "{\"imgName\":\"../x.png\"}");
        tab(app, R.id.tab_1).performClick();
        assertEquals(1, app.callback("openTabbar").getInt("index"));
    }

    @Test
    public void tabbarOpenedAgainWithoutDefaultHasItsTabsOnce() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openTabbar", "{\"defaultSelect\":\"1\"," + TWO_TABS + "}");
        // Opening again without defaultSelect answers index 0 although the first open chose 1. The
        // layout must hold 2 children, not 4, so the tabs are not added twice.
        app.call("openTabbar", "{" + TWO_TABS + "}");
        assertEquals(0, app.callback("openTabbar").getInt("index"));
        assertEquals(2, ((ViewGroup) top().getView().findViewById(R.id.tabbar_layout)).getChildCount());
    }

    @Test
    public void tapOnSelectedTabSendsNothing() throws Exception {
        ModuleRig app = new ModuleRig();
        // The copy starts before openTabbar so its first answer is counted too.
        ByteArrayOutputStream page = tee();
        app.call("openTabbar", "{\"defaultSelect\":\"1\"," + TWO_TABS + "}");
        tab(app, R.id.tab_1).performClick();
        // defaultSelect 1 already selected tab 1, so tapping it adds no callback: the count stays
        // at the single answer sent on open.
        assertEquals(1, count(page, "callback WTYMainFrameKit.openTabbar "));
        assertEquals(1, app.callback("openTabbar").getInt("index"));
    }

    @Test
    public void hideAndShowTabbar() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openTabbar", "{\"defaultSelect\":\"0\"," + TWO_TABS + "}");
        // The bar's root view is kept so both visibility checks read the same view after hide and
        // show.
        View bar = top().getView();
        app.call("hideTabbar", "{}");
        assertEquals(View.GONE, bar.getVisibility());
        app.call("showTabbar", "{}");
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void selectTabbarMenuSelectsWithoutCallback() throws Exception {
        ModuleRig app = new ModuleRig();
        ByteArrayOutputStream page = tee();
        app.call("openTabbar", "{\"defaultSelect\":\"0\"," + TWO_TABS + "}");
        // Selection from the page is silent: the count stays at 1.
        app.call("selectTabbarMenu", "{\"index\":\"1\"}");
        assertEquals(1, count(page, "callback WTYMainFrameKit.openTabbar "));
        // tab 1 is now the selected one: tapping it changes nothing, tapping tab 0 does
        tab(app, R.id.tab_1).performClick();
        assertEquals(1, count(page, "callback WTYMainFrameKit.openTabbar "));
        tab(app, R.id.tab_0).performClick();
        assertEquals(0, app.callback("openTabbar").getInt("index"));
    }

    @Test
    public void closeTabbarRemovesIt() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openTabbar", "{\"defaultSelect\":\"0\"," + TWO_TABS + "}");
        app.call("closeTabbar", "{}");
        // No attached fragment may still be a TabBar after closeTabbar.
        for (Fragment f : BaseConstants.fragmentManager.getFragments()) {
            assertFalse(f instanceof TabBar);
        }
    }

    @Test
    public void tabbarCallsBeforeOpenDoNothing() throws Exception {
        ModuleRig app = new ModuleRig();
        // Before any openTabbar, these calls must run without error, send no callback and push
        // nothing onto the back stack.
        app.call("hideTabbar", "{}");
        app.call("showTabbar", "{}");
        app.call("selectTabbarMenu", "{\"index\":\"1\"}");
        app.call("closeTabbar", "{}");
        assertEquals(null, app.callback("openTabbar"));
        assertEquals(0, BaseConstants.fragmentManager.getBackStackEntryCount());
    }

    @Test
    public void nativeWebPageOpensOverAndClosesCurrentPage() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openMainFrameKit", "{}");
        app.call("openNativeWebPageKit", "{\"webURL\":\"http://127.0.0.1:9/page.html\",\"isSystemNavBar\":\"true\"}");
        assertTrue(top() instanceof SecondBrowserFragment);
        // Opening a web page also broadcasts a request to hide the player, carried as the
        // hidePlayerKit method in the MODULE_METHOD extra.
        Intent sent = lastBroadcast(app);
        assertEquals("module_method_broadcast", sent.getAction());
        assertEquals("hidePlayerKit", sent.getStringExtra("MODULE_METHOD"));
        // Closing pops the web page, so TabMain is on top again and becomes the current screen
        // once more.
        app.call("closeCurrentPage", "{}");
        assertTrue(top() instanceof TabMain);
        assertTrue(BaseConstants.currentScreen instanceof TabMain);
    }

    @Test
    public void nativeWebPageFromValueParam() throws Exception {
        ModuleRig app = new ModuleRig();
        String info = "{\"webURL\":\"http://127.0.0.1:9/v.html\"}";
        // Two levels of encoding: value is a JSON string, quoted by JSONObject.quote, holding an
        // object whose param is itself the JSON text info. The page must end up with info as the
        // WEB_INFO argument, unchanged.
        app.call("openNativeWebPageKit", "{\"value\":" + JSONObject.quote(new JSONObject().put("param", info).toString()) + "}");
        Fragment top = top();
        assertTrue(top instanceof SecondBrowserFragment);
        assertEquals(info, top.getArguments().getString("WEB_INFO"));
        assertEquals("hidePlayerKit", lastBroadcast(app).getStringExtra("MODULE_METHOD"));
    }

    @Test
    public void refreshWebKitBroadcastsKeyAfterASecond() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("refreshWebKit", "{\"key\":\"http://127.0.0.1:9/new.html\"}");
        // Right after the call the refresh broadcast is not out yet; until() then lets time pass
        // until it is.
        assertFalse("refresh_web_broadcast".equals(actionOf(lastBroadcast(app))));
        ModuleRig.until(() -> "refresh_web_broadcast".equals(actionOf(lastBroadcast(app))));
        Intent sent = lastBroadcast(app);
        assertEquals("refresh_web_broadcast", sent.getAction());
        // The refresh key travels as the web_url extra.
        assertEquals("http://127.0.0.1:9/new.html", sent.getStringExtra("web_url"));
    }

    // ---- helpers

    private static Fragment top() {
        // The fragment showing in the content container, found by its id.
        return BaseConstants.fragmentManager.findFragmentById(android.R.id.content);
    }

    private static View tab(ModuleRig app, int id) {
        View tab = top().getView().findViewById(id);
        // Fails here with a clear message if the top fragment has no such tab, instead of with a
        // null pointer at performClick.
        assertNotNull(tab);
        return tab;
    }

    private static Intent lastBroadcast(ModuleRig app) {
        List<Intent> sent = shadowOf(app.main.getApplication()).getBroadcastIntents();
        // null when nothing was broadcast yet, which actionOf passes through as a null action.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static String actionOf(Intent intent) {
        return intent == null ? null : intent.getAction();
    }

    /** A copy of what the page receives from now on (the rig keeps its own). */
    private static ByteArrayOutputStream tee() {
        // UZWebView.out is static and each new rig replaces it, so a copy made here lasts only
        // until the next rig is built.
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        final PrintStream rig = UZWebView.out;
        // Each byte goes to the rig's stream first and then to the copy, so ModuleRig.last and
        // received keep working. Autoflush is on so every line lands at once.
        UZWebView.out = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                rig.write(b);
                copy.write(b);
            }
        }, true);
        return copy;
    }

    /**
     * Callers pass the prefix with a trailing space, so "openTabbar " does not also count longer
     * method names that start the same way.
     */
    private static int count(ByteArrayOutputStream page, String prefix) throws Exception {
        int n = 0;
        for (String line : page.toString("UTF-8").split("\n")) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
