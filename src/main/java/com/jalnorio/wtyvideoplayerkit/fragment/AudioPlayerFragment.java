package com.jalnorio.wtyvideoplayerkit.fragment;

import android.webkit.WebView;

/** The audio player's page, which the audio bar keeps in step (null when there is none). */
public class AudioPlayerFragment {
    public static WebView mWebView;
}
