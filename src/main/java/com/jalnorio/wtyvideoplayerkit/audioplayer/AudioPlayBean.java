package com.jalnorio.wtyvideoplayerkit.audioplayer;

import java.io.Serializable;

/** The audio being played, as the page describes it (JSON keys title and imageURL). */
public class AudioPlayBean {

    public static class DataBean implements Serializable {
        private String title;
        private String imageURL;

        public String getTitle() {
            return title;
        }

        public String getImageURL() {
            return imageURL;
        }
    }
}
