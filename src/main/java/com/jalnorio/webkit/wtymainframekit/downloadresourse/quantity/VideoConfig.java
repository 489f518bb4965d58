package com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity;

import android.app.Application;

import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.uzmap.pkg.uzapp.UZApplication;

/**
 * Settings of the download area. The keys and the download path are ConstantConfig's, because the
 * main frame writes the same settings under ConstantConfig's names.
 */
public class VideoConfig {
    /** The application, taken when this class loads, as ConstantConfig.mContext is. */
    public static Application mContext = UZApplication.instance();
    public static String packageName;
    public static String THEMECOLOR_STRING = "";

    public static String WIFISWITCH = ConstantConfig.WIFISWITCH;
    public static String CONTINUE_SWITCH = ConstantConfig.CONTINUE_SWITCH;
    /** Preference key: whether there is storage room to download (true when absent). */
    public static String MEMORY = "memory";

    public static String BASE_DOWNLOAD_PATH = ConstantConfig.BASE_DOWNLOAD_PATH;
}
