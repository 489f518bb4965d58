/*
 * Stand-in for the APICloud engine's module base (a host program, not rebuilt here). A module lives
 * in the main window (UZMainActivity): it inserts views into it, starts activities from it (a result
 * comes back to onActivityResult), and talks to its page (UZWebView).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzapp.UZMainActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

import java.io.File;

public class UZModule {
    protected Activity mContext;
    protected UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    public Context context() {
        return mContext;
    }

    public Activity getContext() {
        return mContext;
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        ((UZMainActivity) mContext).startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }

    public void sendEventToHtml5(String name, JSONObject extra) {
        mWebView.print("event " + name + " " + extra);
    }

    public void execScript(String winName, String frameName, String script) {
        mWebView.execScript(script);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        ((UZMainActivity) mContext).window().addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        ((UZMainActivity) mContext).window().removeView(view);
    }

    /** widget:// is the app's widget folder and fs:// its file-system folder; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        for (String scheme : new String[]{"widget", "fs"}) {
            if (path.startsWith(scheme + "://")) {
                return new File(new File(mContext.getFilesDir(), scheme), path.substring(scheme.length() + 3)).getPath();
            }
        }
        return path;
    }

    public void finishApplication() {
        mContext.finish();
    }

    public void destroy() {
    }
}
