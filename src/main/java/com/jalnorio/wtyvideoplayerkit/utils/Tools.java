package com.jalnorio.wtyvideoplayerkit.utils;

import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;

/** The video player kit's singleton holding its module listener. */
public class Tools {
    private static final Tools INSTANCE = new Tools();

    /** The player module; null until it registers. */
    public UZModuleListener listener;

    public static Tools getInstance() {
        return INSTANCE;
    }

    public void setUZModuleListener(UZModuleListener listener) {
        this.listener = listener;
    }
}
