package com.jalnorio.wtyvideoplayerkit.learnrecord.model;

/** The server's answer to a record upload; errorCode "1" is success. */
public class CommitLearnRecordModel {
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
