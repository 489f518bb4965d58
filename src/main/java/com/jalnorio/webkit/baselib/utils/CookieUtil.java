package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.sdk.CookieManager;

/**
 * Web cookies. X5's CookieManager is the store of the X5 pages (it is the system store when the
 * X5 core is not loaded); the system store is the one of the engine's own page.
 */
public class CookieUtil {

    /** The cookies for the url, from X5's store or else the system store; null if there are none. */
    public static String getCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookie)) {
            try {
                cookie = android.webkit.CookieManager.getInstance().getCookie(url);
            } catch (RuntimeException e) {
                // no system web view
            }
        }
        return cookie;
    }

    /** Removes all cookies from both stores. */
    public static void removeCookie(Context context) {
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().flush();
        try {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } catch (RuntimeException e) {
            // no system web view
        }
    }
}
