package com.jalnorio.wtyvideoplayerkit.utils;

/** This package's name for {@link com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil}. */
public class SharedPreferencesUtil extends com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil {
}
