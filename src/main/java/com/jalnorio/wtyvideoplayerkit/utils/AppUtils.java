package com.jalnorio.wtyvideoplayerkit.utils;

/** This package's name for the baselib {@link com.jalnorio.webkit.baselib.utils.AppUtils}. */
public class AppUtils extends com.jalnorio.webkit.baselib.utils.AppUtils {
}
