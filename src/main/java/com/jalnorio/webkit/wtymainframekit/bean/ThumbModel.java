/*
 * Holds one string in thumb_task_id, which getThumb_url reads and setThumb_url writes without any
 * checks.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

public class ThumbModel {
        private String thumb_task_id;

    public String getThumb_url() {
        return thumb_task_id;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_task_id = thumb_url;
    }
}
