package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.uzmap.pkg.uzapp.UZApplication;

/** The web page cache of the X5 and system web views; cleared on logout. */
public class SonicEngine {
    private static volatile SonicEngine instance;

    private SonicEngine() {
    }

    public static SonicEngine getInstance() {
        if (instance == null) {
            synchronized (SonicEngine.class) {
                if (instance == null) {
                    instance = new SonicEngine();
                }
            }
        }
        return instance;
    }

    /** Clears the X5 and system web view caches (memory and disk), on the main thread. */
    public void cleanCache() {
        final Context context = BaseConstants.mContext != null ? BaseConstants.mContext : UZApplication.instance();
        if (context == null) {
            return;
        }
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                try {
                    QbSdk.clearAllWebViewCache(context, true);
                } catch (Throwable ignored) {
                    // X5 core not loaded: the web view below still clears what it can.
                }
                try {
                    WebView webView = new WebView(context);
                    webView.clearCache(true);
                    webView.destroy();
                } catch (Throwable ignored) {
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clear.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clear);
        }
    }
}
