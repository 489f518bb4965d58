package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.os.Bundle;

/** What a view asks of the music player; Seekbar carries "progress" as a String. */
public interface OnMusicListener {
    void changedState(MusicPlayState state, Bundle bundle);

    enum MusicPlayState {
        Playing, Paused, Seekbar
    }
}
