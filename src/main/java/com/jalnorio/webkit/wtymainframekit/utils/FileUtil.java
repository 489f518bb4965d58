package com.jalnorio.webkit.wtymainframekit.utils;

/** This package's name for {@link com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil}. */
public class FileUtil extends com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil {
}
