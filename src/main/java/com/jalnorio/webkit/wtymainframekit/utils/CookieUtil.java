package com.jalnorio.webkit.wtymainframekit.utils;

/** This package's name for the baselib {@link com.jalnorio.webkit.baselib.utils.CookieUtil}. */
public class CookieUtil extends com.jalnorio.webkit.baselib.utils.CookieUtil {
}
