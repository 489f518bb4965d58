package com.jalnorio.mediaplayer;

/** Only JalnorioAliPlayerView's unused field names this vendor player; no member is called. */
public class JalnorioMediaPlayer {
}
