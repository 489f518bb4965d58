package com.jalnorio.wtyvideoplayerkit.utils;

/** This package's name for {@link com.jalnorio.webkit.wtymainframekit.utils.LogToFile}. */
public class LogToFile extends com.jalnorio.webkit.wtymainframekit.utils.LogToFile {
}
