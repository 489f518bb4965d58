package com.jalnorio.webkit.wtymainframekit.utils;

/** This package's name for the baselib {@link com.jalnorio.webkit.baselib.utils.ToastUtils}. */
public class ToastUtils extends com.jalnorio.webkit.baselib.utils.ToastUtils {
}
