package com.jalnorio.wtyvideoplayerkit.quantity;

/** Addresses used by the player kit. */
public class RequestUrl {
    /** A fixed learn-record address; a value starting with "http" overrides VideoConfig.learnRecordUrl. */
    public static String POST_VIDEO_LEARNRECORD_URL = "";
}
