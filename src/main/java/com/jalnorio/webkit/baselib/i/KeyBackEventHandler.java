package com.jalnorio.webkit.baselib.i;

/** Told when a player has laid out its screens, so that the back key can be taken over. */
public interface KeyBackEventHandler {
    void setOnKeyDown();
}
