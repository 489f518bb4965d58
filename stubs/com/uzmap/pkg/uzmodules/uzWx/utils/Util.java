/* Stand-in for the APICloud engine's WeChat module helper: the WeChat app id of config.properties (wx.appId). */
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

import com.uzmap.pkg.uzapp.UZApplication;

public class Util {
    public static String getAppId(Context context) {
        return ((UZApplication) context.getApplicationContext()).setting("wx.appId");
    }
}
