/*
 * Stand-in for the APICloud engine's WeChat module (registered as "wx" in config.properties). Its
 * miniToApp call keeps the page's callback, to which WXEntryActivity hands what a mini program
 * sends to the app.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx extends UZModule {
    public static UZModuleContext miniToApp;

    public UzWx(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_miniToApp(UZModuleContext moduleContext) {
        miniToApp = moduleContext;
    }
}
