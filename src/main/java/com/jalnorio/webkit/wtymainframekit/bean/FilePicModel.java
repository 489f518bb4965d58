/*
 * Holds one string in file_task_id, which getFilePic_url reads and setPic_url writes.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

public class FilePicModel {
        private String file_task_id;

    public String getFilePic_url() {
        return file_task_id;
    }

    public void setPic_url(String thumb_url) {
        this.file_task_id = thumb_url;
    }
}
