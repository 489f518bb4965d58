/*
 * Stand-in for the APICloud engine's page web view (a host program, not rebuilt here). It is the
 * page of the main window: it creates each module once (module.NAME in config.properties) and calls
 * its jsmethod_METHOD with the page's arguments, runs the scripts that reach another module the
 * way the engine does, and writes what the page receives (callbacks, events, scripts) to out.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UZWebView extends WebView {
    /** Where the page's side of the calls is written, one line each. */
    public static PrintStream out = System.out;
    private static final Pattern REQUIRE = Pattern.compile(
            "api\\.require\\(\"([^\"]+)\"\\).*?o\\.(\\w+)\\(p\\).*?\\.call\\(this,\\s*(\\{.*\\})\\)", Pattern.DOTALL);
    private final Map<String, UZModule> modules = new HashMap<>();

    public UZWebView(Context context) {
        super(context);
    }

    /** The module registered under this name, created with this page on first use, or null. */
    public UZModule module(String name) {
        UZModule module = modules.get(name);
        if (module == null) {
            UZApplication app = UZApplication.instance();
            Object created = app.newInstance(app.setting("module." + name), "module", this);
            if (created instanceof UZModule) {
                modules.put(name, module = (UZModule) created);
            }
        }
        return module;
    }

    /** Calls jsmethod_METHOD of the module NAME with these arguments, as a page's api.require(NAME).METHOD(args). */
    public void call(String name, String method, JSONObject args) {
        UZModule module = module(name);
        if (module == null) {
            print("engine: no module " + name);
            return;
        }
        try {
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                    .invoke(module, new UZModuleContext(this, name + "." + method, args));
        } catch (NoSuchMethodException e) {
            print("engine: " + name + " has no method " + method);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs a script in the page: one that reaches another module calls it, any other is handed to the page. */
    public void execScript(String script) {
        Matcher m = REQUIRE.matcher(script == null ? "" : script);
        if (!m.find()) {
            print("script " + script);
            return;
        }
        try {
            call(m.group(1), m.group(2), new JSONObject(m.group(3)));
        } catch (org.json.JSONException e) {
            print("script " + script);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            print("script " + url.substring("javascript:".length()));
        }
        super.loadUrl(url);
    }

    public void print(String line) {
        out.println(line);
    }
}
