package com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity;

/** Addresses used by the download screens. */
public class RequestUrl {
    /** The learning site; with "learnspace" removed it is the base of relative course image paths. */
    public static String WEBTRN_TEST_LOCAL_URL = "http://webtrn.example/learnspace";
}
