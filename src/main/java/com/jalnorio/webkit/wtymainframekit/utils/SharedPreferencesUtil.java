package com.jalnorio.webkit.wtymainframekit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's settings. Every package's SharedPreferencesUtil extends this one, so
 * all of them read and write the same preferences file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringData(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntData(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
