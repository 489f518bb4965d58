package com.jalnorio.wtyvideoplayerkit.audioplayer;

import android.os.Bundle;

/**
 * The music player's state, reported to a view. Bundle keys: Prepared "duration" (long, s);
 * Playing "INFO" (AudioPlayBean.DataBean); UpdateSeekbar "title", "duration" and
 * "currentPosition" (long, s) and "status" ("playing" or "paused").
 */
public interface MusicCallbackToView {
    void changedState(MusicPlayState tag, Bundle bundle);

    enum MusicPlayState {
        Prepared, Playing, Paused, Stoped, UpdateSeekbar
    }
}
