package com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.common;

/** Shared values of the QR scan and the players. */
public class Constant {

    /** Set by the players while the user zooms the video, read by the player views. */
    public static boolean ZoomOp;

    /** Result extra of CaptureActivity: the decoded text, or a text containing "失败" on failure. */
    public static final String CODED_CONTENT = "codedContent";
}
