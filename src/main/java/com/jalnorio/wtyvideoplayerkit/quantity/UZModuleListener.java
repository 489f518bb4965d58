package com.jalnorio.wtyvideoplayerkit.quantity;

import android.os.Bundle;

/** A player module, as its views reach it through Tools. */
public interface UZModuleListener {
    void onController(int code, Bundle info);

    void onKeyback();
}
