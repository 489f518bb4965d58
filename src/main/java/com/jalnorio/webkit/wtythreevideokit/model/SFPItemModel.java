/*
 * A plain bean with no logic; it is Serializable so that a whole item can travel in a Bundle, as
 * ThreeVideoPlayFragment reads it back from its "sfpModel" argument. The views report getId with
 * their state and time callbacks, and commitLearn_Time sends getId with getCourseID to key the
 * breakpoint posts.
 */
package com.jalnorio.webkit.wtythreevideokit.model;

import java.io.Serializable;

/**
 * One three-screen item as the page opens it (and as the offline activity builds it): the
 * cloud address of its presentation, its play options and the view's rect.
 */
public class SFPItemModel implements Serializable {
    /**
     * Returned by the views' getItemID and passed with every state and time callback; getItemID
     * gives null while no item is set.
     */
    private String id;
    private String title;
    /**
     * "video_image" makes ThreeVideoPlayFragment show the video + slides view; any other value,
     * null included, gets the two-video view.
     */
    private String type;
    /**
     * Sent with id by commitLearn_Time, so both keep each breakpoint post apart from other items.
     */
    private String courseID;
    private String subtitle;
    private String videoURL;
    private String screenURL;
    /**
     * Kept as text, as the page sends it.
     */
    private String seekTime;
    private String cloudPath;
    private String cloudSiteCode;
    private String cloudUserName;
    private String dirId;
    private String metaId;
    /** "1" for transcoded (Aliyun) courseware; never null. */
    private String transcodeType = "";
    private boolean autoplay;
    private boolean containType;
    private String[] servers;
    /**
     * May be null; ThreeVideoPlayFragment then sets one that fills the page height.
     */
    private RectBean rect;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getScreenURL() {
        return screenURL;
    }

    public void setScreenURL(String screenURL) {
        this.screenURL = screenURL;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public String getCloudSiteCode() {
        return cloudSiteCode;
    }

    public void setCloudSiteCode(String cloudSiteCode) {
        this.cloudSiteCode = cloudSiteCode;
    }

    public String getCloudUserName() {
        return cloudUserName;
    }

    public void setCloudUserName(String cloudUserName) {
        this.cloudUserName = cloudUserName;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public String getTranscodeType() {
        return transcodeType;
    }

    public void setTranscodeType(String transcodeType) {
        this.transcodeType = transcodeType;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isContainType() {
        return containType;
    }

    public void setContainType(boolean containType) {
        this.containType = containType;
    }

    public String[] getServers() {
        return servers;
    }

    public void setServers(String[] servers) {
        this.servers = servers;
    }

    public RectBean getRect() {
        return rect;
    }

    public void setRect(RectBean rect) {
        this.rect = rect;
    }

    /** The view's place in the window, {x, y, w, h} from the page. */
    public static class RectBean implements Serializable {
        /**
         * Here x and y are whole numbers and w and h fractional, unlike CameraItemModel's rect.
         */
        private int x;
        private int y;
        private double w;
        /**
         * In dp: ThreeVideoPlayFragment's default is heightPixels / density, e.g. 2340 px at
         * density 3 gives 780, and it leaves w at 0.
         */
        private double h;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public double getW() {
            return w;
        }

        public void setW(double w) {
            this.w = w;
        }

        public double getH() {
            return h;
        }

        public void setH(double h) {
            this.h = h;
        }
    }
}
