/*
 * Holds one string in the private field videoURL, reachable only through getVideoUrl and
 * setVideoUrl.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

public class SFPVideoUrlModel {
    private String videoURL;

    public String getVideoUrl() {
        return videoURL;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoURL = videoUrl;
    }
}
