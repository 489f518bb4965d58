/*
 * Holds one node of a course's presentation tree, a chapter or a section, with its files,
 * thumbnails, media addresses and timing. Callers set and read the public fields directly, while
 * the private ones go through plain getters and setters. parentModel points to another node of the
 * same type. The two nested classes carry the LD, HD and SD addresses of the video and screen
 * streams.
 */
package com.zaldevo.base.model;

/**
 * One node of a course's presentation XML (a chapter or a section), as ParseXMLUtil builds it.
 */
public class MCXmlSectionModel {
    public String elementId;
    public String thumbName;
    public String filePicName;
    public String file;
    /**
     * Set apart from the private parent flag; nothing here keeps the two in step.
     */
    public boolean isChapter;
    public boolean isVideo_Image;
    /**
     * Counts kept separately from the file and thumbName strings; both stay 0 until assigned.
     */
    public int file_count;
    public int thumb_count;

    private String id;
    private String title;
    private String videoUrl;
    private String screenUrl;
    /**
     * Text form of the time, separate from the int time field; setting one does not change the
     * other.
     */
    private String strTime;
    private String thumbImage;
    private String xmlPath;
    private String subtitlePath;
    private String type;
    private int time;
    private boolean parent;
    /**
     * Null until setParentModel is called; the setter keeps the reference it is given.
     */
    private MCXmlSectionModel parentModel;
    private VideoM3U8Info videoM3U8Info;
    private ScreenM3U8Info screenM3U8Info;

    /** The addresses of a video in its three qualities (JSON keys LD, HD, SD). */
    public static class VideoM3U8Info {
        /**
         * There are no setters, so these values come from code that writes the fields directly,
         * such as a JSON mapper matching the names LD, HD and SD. Renaming a field changes the key
         * it matches.
         */
        private String LD;
        private String HD;
        private String SD;

        public String getLD() {
            return LD;
        }

        public String getHD() {
            return HD;
        }

        public String getSD() {
            return SD;
        }
    }

    /** The addresses of a screen video in its three qualities. */
    public static class ScreenM3U8Info extends VideoM3U8Info {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getScreenUrl() {
        return screenUrl;
    }

    public void setScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public MCXmlSectionModel getParentModel() {
        return parentModel;
    }

    public void setParentModel(MCXmlSectionModel parentModel) {
        this.parentModel = parentModel;
    }

    /**
     * Null until setVideoM3U8Info is called.
     */
    public VideoM3U8Info getVideoM3U8Info() {
        return videoM3U8Info;
    }

    public void setVideoM3U8Info(VideoM3U8Info videoM3U8Info) {
        this.videoM3U8Info = videoM3U8Info;
    }

    /**
     * Null until setScreenM3U8Info is called.
     */
    public ScreenM3U8Info getScreenM3U8Info() {
        return screenM3U8Info;
    }

    public void setScreenM3U8Info(ScreenM3U8Info screenM3U8Info) {
        this.screenM3U8Info = screenM3U8Info;
    }
}
