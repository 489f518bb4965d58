package com.jalnorio.wtyvideoplayerkit.utils;

import com.jalnorio.wtyvideoplayerkit.audioplayer.MusicCallbackToView;
import com.jalnorio.wtyvideoplayerkit.audioplayer.OnMusicListener;
import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;

/** The video player kit's singleton holding its module listener and the music player's links. */
public class Tools {
    private static final Tools INSTANCE = new Tools();

    /** The player module; null until it registers. */
    public UZModuleListener listener;
    /** The music player, which views ask to play, pause and seek; null when there is none. */
    public OnMusicListener musicListener;
    /** The view that the music player reports its state to; null until one registers. */
    public MusicCallbackToView musicCallView;

    public static Tools getInstance() {
        return INSTANCE;
    }

    public void setUZModuleListener(UZModuleListener listener) {
        this.listener = listener;
    }

    public void setMusicCallViewListener(MusicCallbackToView view) {
        this.musicCallView = view;
    }
}
