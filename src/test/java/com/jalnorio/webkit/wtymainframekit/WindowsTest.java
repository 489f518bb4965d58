/*
 * Drives the page's popup-window and form calls through ModuleRig.call with JSON arguments, then
 * checks the result on real Android objects under Robolectric. Popups are read back as the latest
 * Dialog, and forms as the JalnorioFormView child of the main window. The tests cover
 * rect-to-layout mapping, one popup replacing another, the result event sent on close, hide and
 * show, and close detaching the form. They also check that calls made with no form open leave the
 * window as it was.
 */
package com.jalnorio.webkit.wtymainframekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalnorio.webkit.wtymainframekit.view.JalnorioFormView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The popup window (openWin) and the form (openForm) as the page opens and closes them. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    @Test
    public void openWinShowsPopupAtRect() throws Exception {
        ModuleRig app = new ModuleRig();
        // Each rect field maps straight onto the window attributes: w 300 gives width 300, h 400
        // gives height 400, x 10 gives x 10 and y 20 gives y 20.
        app.call("openWin", "{\"webURL\":\"http://127.0.0.1:9/win.html\",\"rect\":{\"x\":10,\"y\":20,\"w\":300,\"h\":400}}");
        // Robolectric's ShadowDialog hands back the dialog shown most recently, which is the popup
        // this call opened.
        Dialog win = ShadowDialog.getLatestDialog();
        assertNotNull(win);
        assertTrue(win.isShowing());
        WindowManager.LayoutParams lp = win.getWindow().getAttributes();
        assertEquals(300, lp.width);
        assertEquals(400, lp.height);
        assertEquals(10, lp.x);
        assertEquals(20, lp.y);
    }

    @Test
    public void openWinWithoutRectFillsWindow() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openWin", "{\"webURL\":\"http://127.0.0.1:9/win.html\"}");
        Dialog win = ShadowDialog.getLatestDialog();
        assertTrue(win.isShowing());
        // With no rect given, both dimensions are MATCH_PARENT rather than any fixed size.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, win.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, win.getWindow().getAttributes().height);
    }

    @Test
    public void secondOpenWinReplacesFirst() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openWin", "{\"webURL\":\"http://127.0.0.1:9/a.html\"}");
        Dialog first = ShadowDialog.getLatestDialog();
        app.call("openWin", "{\"webURL\":\"http://127.0.0.1:9/b.html\"}");
        Dialog second = ShadowDialog.getLatestDialog();
        // The second openWin builds a new Dialog rather than reusing the first, and the first is
        // no longer showing afterwards.
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void closeWinSendsResultAndDismisses() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openWin", "{\"webURL\":\"http://127.0.0.1:9/win.html\"}");
        Dialog win = ShadowDialog.getLatestDialog();
        // The info set here has to be stored before closeWin, because closing is what sends it
        // out.
        app.call("setWinResultData", "{\"info\":\"picked-7\"}");
        app.call("closeWin", "{}");
        // The close event's payload is parsed as JSON and carries status true alongside the info
        // given earlier.
        JSONObject event = new JSONObject(app.last("event addEventCloseWin"));
        assertTrue(event.getBoolean("status"));
        assertEquals("picked-7", event.getString("info"));
        // Sending the event and dismissing the popup both happen in the single closeWin call.
        assertFalse(win.isShowing());
    }

    @Test
    public void openFormInsertsFormInMainWindow() throws Exception {
        ModuleRig app = new ModuleRig();
        // A w of 0 does not give a zero-width form: the assertions below expect the child width to
        // be MATCH_PARENT, while h 200 stays as height 200.
        app.call("openForm", "{\"webURL\":\"http://127.0.0.1:9/form.html\",\"rect\":{\"w\":0,\"h\":200}}");
        JalnorioFormView form = form(app);
        assertNotNull(form);
        assertEquals(View.VISIBLE, form.getVisibility());
        // The form wraps exactly one child view, and that child carries the size taken from rect.
        assertEquals(1, form.getChildCount());
        assertEquals(200, form.getChildAt(0).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, form.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void hideAndShowForm() throws Exception {
        ModuleRig app = new ModuleRig();
        // Opens the form from inline HTML under "data" instead of a webURL, so hide and show are
        // checked on that path too.
        app.call("openForm", "{\"data\":\"<p>hi</p>\",\"rect\":{\"w\":300,\"h\":200}}");
        JalnorioFormView form = form(app);
        app.call("hideForm", "{}");
        assertEquals(View.GONE, form.getVisibility());
        app.call("showForm", "{}");
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    @Test
    public void closeFormEmptiesForm() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openForm", "{\"webURL\":\"http://127.0.0.1:9/form.html\",\"rect\":{\"w\":300,\"h\":200}}");
        JalnorioFormView form = form(app);
        app.call("closeForm", "{}");
        // closeForm empties the form and also detaches it from the main window, not just hides it.
        assertEquals(0, form.getChildCount());
        assertEquals(null, form.getParent());
        // the form is gone for the module: hideForm no longer reaches it
        app.call("hideForm", "{}");
        // VISIBLE here is the state the detached view kept from before closing; no show call made
        // it so.
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    @Test
    public void formOpenedAgainAfterHideStaysOne() throws Exception {
        ModuleRig app = new ModuleRig();
        app.call("openForm", "{\"webURL\":\"http://127.0.0.1:9/form.html\",\"rect\":{\"w\":300,\"h\":200}}");
        // Counts the window's children with one form open, so that reopening can be compared
        // against it.
        int shown = app.main.window().getChildCount();
        app.call("hideForm", "{}");
        app.call("openForm", "{\"webURL\":\"http://127.0.0.1:9/form.html\",\"rect\":{\"w\":300,\"h\":200}}");
        // Reopening a hidden form keeps the child count unchanged, so no second form view is added
        // to the window.
        assertEquals(shown, app.main.window().getChildCount());
    }

    @Test
    public void formCallsBeforeOpenDoNothing() throws Exception {
        ModuleRig app = new ModuleRig();
        // With no form ever opened, the three calls must neither throw, which would fail the test,
        // nor add or remove window children.
        int before = app.main.window().getChildCount();
        app.call("hideForm", "{}");
        app.call("showForm", "{}");
        app.call("closeForm", "{}");
        assertEquals(before, app.main.window().getChildCount());
    }

    private static JalnorioFormView form(ModuleRig app) {
        ViewGroup window = app.main.window();
        // Scans from the last child backwards, so the most recently added form view wins; null
        // means the window holds none.
        for (int i = window.getChildCount() - 1; i >= 0; i--) {
            if (window.getChildAt(i) instanceof JalnorioFormView) {
                return (JalnorioFormView) window.getChildAt(i);
            }
        }
        return null;
    }
}
