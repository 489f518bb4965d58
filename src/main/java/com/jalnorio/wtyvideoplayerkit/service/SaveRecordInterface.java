package com.jalnorio.wtyvideoplayerkit.service;

import android.widget.SeekBar;

/** Seek-bar events of the offline player (bar 0..1000, duration in ms), for its learning records. */
public interface SaveRecordInterface {
    /** A drag started: the span so far ends here. */
    void trackSeekBar(SeekBar seekBar, long durationMs);

    /** A drag ended: the next span starts here. */
    void afterTrackSeekbar(SeekBar seekBar, long durationMs);

    void progressChanged(SeekBar seekBar, long durationMs, boolean fromUser);
}
