package com.jalnorio.webkit.wtythreevideokit.model;

/** One slide of a video + image courseware: its picture and the time it shows from. */
public class MCImageSectionModel {
    /** The picture's address or local path. */
    public String filePath;
    /** Where the slide starts, in ms of the video. */
    public int time;
}
