package com.jalnorio.webkit.wtymainframekit.utils;

/** This package's name for the baselib {@link com.jalnorio.webkit.baselib.utils.LogUtil}. */
public class LogUtil extends com.jalnorio.webkit.baselib.utils.LogUtil {
}
