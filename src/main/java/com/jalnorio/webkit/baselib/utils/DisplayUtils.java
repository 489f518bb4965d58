package com.jalnorio.webkit.baselib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen sizes in px. */
public class DisplayUtils {

    /** The full screen height, navigation bar included. */
    public static int getDpiH(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** The full screen width, navigation bar included. */
    public static int getDpiW(Context context) {
        return realMetrics(context).widthPixels;
    }

    /** The usable width, without system decorations. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The usable height, without system decorations. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the navigation bar at the bottom: the full height less the usable height. */
    public static int getBottomStatusHeight(Context context) {
        return Math.max(0, getDpiH(context) - getScreenHeight(context));
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return AppUtils.dp2px(context, dp);
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
