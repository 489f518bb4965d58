package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

/** A watched span of a video, ms: startIndex to endIndex of duration. */
public class SFPMediaLineModel {
    public long startIndex;
    public long endIndex;
    public long duration;

    public SFPMediaLineModel() {
    }

    public SFPMediaLineModel(long startIndex, long endIndex, long duration) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.duration = duration;
    }
}
