package com.jalnorio.wtyvideoplayerkit.utils;

/** This package's name for the baselib {@link com.jalnorio.webkit.baselib.utils.DataFactory}. */
public class DataFactory extends com.jalnorio.webkit.baselib.utils.DataFactory {
}
