package com.jalnorio.webkit.baselib.utils;

/** The app's one preferences file; the methods are those of the main frame kit's class. */
public class SharedPreferencesUtil extends com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil {
}
