package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

import java.util.ArrayList;
import java.util.List;

/** The records of one item as uploaded (entity.itemRecords); the field names are the JSON keys. */
public class MCItemLearnRecordModel {
    private String itemId;
    /** The item's length, "HH:MM:SS". */
    private String resourceTotalTime;
    private List<StudyRecordsBean> studyRecords = new ArrayList<>();

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setResourceTotalTime(String resourceTotalTime) {
        this.resourceTotalTime = resourceTotalTime;
    }

    public List<StudyRecordsBean> getStudyRecords() {
        return studyRecords;
    }

    /** One watched span, "HH:MM:SS" to "HH:MM:SS"; the flag is "1" when watched from a download. */
    public static class StudyRecordsBean {
        private String startTime;
        private String endTime;
        private String saveStudyTimeFlag;

        public StudyRecordsBean(String startTime, String endTime, String saveStudyTimeFlag) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.saveStudyTimeFlag = saveStudyTimeFlag;
        }
    }
}
