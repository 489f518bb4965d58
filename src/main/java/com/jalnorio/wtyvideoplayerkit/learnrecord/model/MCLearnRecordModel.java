/*
 * Carries one learning-record row between LearnRecordManager, which fills it from the playing
 * section, and LearnRecordUtils, which stores it.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

/** One row of table learnrecord: a watched span of an item, times in seconds. */
public class MCLearnRecordModel {
    /**
     * BaseConstants.LoginId, or VideoConfig.loginId when that is empty, or "" when both are null.
     */
    private String loginId;
    private String courseId;
    private String itemId;
    /**
     * Set by LearnRecordManager to one more than the highest id seen so far; for example, rows 1
     * to 7 make the next id 8.
     */
    private int recordId;
    /**
     * Seconds into the video at which the span starts.
     */
    private long startTime;
    /**
     * Seconds into the video at which the span ends.
     */
    private long endTime;
    private long totalTime;
    /**
     * LearnRecordManager does not set this, so a record saved by it holds null here.
     */
    private String saveStudyTimeFlag;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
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

    public String getSaveStudyTimeFlag() {
        return saveStudyTimeFlag;
    }

    public void setSaveStudyTimeFlag(String saveStudyTimeFlag) {
        this.saveStudyTimeFlag = saveStudyTimeFlag;
    }
}
