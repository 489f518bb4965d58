package com.jalnorio.wtyvideoplayerkit.mediaplayer;

/** Told the video's length once the player is prepared. */
public interface MCTimeInterface {
    void getSFPTimeTotal(int durationMs);
}
