/*
 * Wraps one string in the public field videoURL, so callers may bypass getScreenUrl and
 * setScreenUrl.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

public class SFPScreenUrlModel {
        public String videoURL;

    public String getScreenUrl() {
        return videoURL;
    }

    public void setScreenUrl(String screenUrl) {
        this.videoURL = screenUrl;
    }
}
