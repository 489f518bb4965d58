package com.jalnorio.webkit.wtymainframekit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.uzmap.pkg.uzapp.UZMainActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import host.Start;

/** The app as the start runs it: components installed, the main window open, the page's calls and what the page receives. */
public final class ModuleRig {
    public final UZMainActivity main;
    private final ByteArrayOutputStream page = new ByteArrayOutputStream();

    public ModuleRig() throws Exception {
        Start.installComponents();
        // As in a new process: the module of an earlier test in this class is not registered any more.
        Tools.getInstance().setUZModuleListener(null);
        com.jalnorio.webkit.wtythreevideokit.util.Tools.getInstance().setUZModuleListener(null);
        UZWebView.out = new PrintStream(page, true, "UTF-8");
        main = Robolectric.buildActivity(UZMainActivity.class).setup().get();
    }

    /** A page's api.require(module).method(args). */
    public void call(String module, String method, String args) throws Exception {
        main.page().call(module, method, new JSONObject(args));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void call(String method, String args) throws Exception {
        call("WTYMainFrameKit", method, args);
    }

    /** The last line the page received that starts with the prefix (e.g. "callback WTYMainFrameKit.openQRCode"), less the prefix; null if none. */
    public String last(String prefix) throws Exception {
        String found = null;
        for (String line : received().split("\n")) {
            if (line.startsWith(prefix + " ")) {
                found = line.substring(prefix.length() + 1);
            }
        }
        return found;
    }

    /** Everything the page received so far, a line each. */
    public String received() throws Exception {
        return page.toString("UTF-8");
    }

    /** The JSON of the last callback of WTYMainFrameKit.method; null if none came. */
    public JSONObject callback(String method) throws Exception {
        String json = last("callback WTYMainFrameKit." + method);
        return json == null ? null : new JSONObject(json);
    }

    /** Lets the main looper and the background work run until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }
}
