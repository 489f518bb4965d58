package com.jalnorio.webkit.wtymainframekit.i;

import android.os.Bundle;

/** The main frame module, as its screens and helpers reach it through Tools. */
public interface UZModuleListener {
    void onController(int code, Bundle data);

    void onKeyback();
}
