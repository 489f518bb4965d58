package com.jalnorio.webkit.baselib.utils;

import android.content.Context;

/** dp and px conversions, rounded to the nearest pixel. */
public class AppUtils {

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
