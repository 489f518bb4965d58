/*
 * Holds the section being played: its ids and name, and the watched span that JalnorioVideoView
 * moves forward and LearnRecordManager copies into one learning record on each save.
 */
package com.jalnorio.wtyvideoplayerkit.download.model;

/** The section being played and its current watched span (seconds), for the learning records. */
public class MCSectionModel {
    /**
     * Saved as the record's itemId.
     */
    private String id;
    private String courseId;
    /**
     * JalnorioVideoView compares this with a fixed literal and saves no span for a section with
     * that name.
     */
    private String name;
    private String mediaUrl;
    private String seekTime;
    /**
     * Start of the span not yet saved, in seconds; moved to the current position after each saved
     * record and to the drop point after a seek.
     */
    private long startTime;
    /**
     * The position at the latest save, in seconds.
     */
    private long endTime;
    /**
     * The video's duration in seconds at the latest save.
     */
    private long totalTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
