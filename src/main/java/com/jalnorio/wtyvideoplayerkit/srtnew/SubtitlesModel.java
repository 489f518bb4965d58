package com.jalnorio.wtyvideoplayerkit.srtnew;

/** One cue of a bilingual SRT: shown from start (inclusive) to end (exclusive), in ms. */
public class SubtitlesModel {
    private final int start;
    private final int end;
    private final String china;
    private final String english;

    public SubtitlesModel(int start, int end, String china, String english) {
        this.start = start;
        this.end = end;
        this.china = china;
        this.english = english;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getChina() {
        return china;
    }

    public String getEnglish() {
        return english;
    }
}
