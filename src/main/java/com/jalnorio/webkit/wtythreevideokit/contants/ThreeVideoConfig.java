package com.jalnorio.webkit.wtythreevideokit.contants;

/** Process-wide state of the three-video kit. */
public class ThreeVideoConfig {
    /** Whether a small three-screen player is showing. */
    public static boolean SmThreeVideo;
    /** "default", or "complete" once the section's learning has been committed as complete. */
    public static String CommitStatus = "default";
    /** Prefixes of the presentation download addresses (Aliyun and cloud disk); the token follows. */
    public static String ALI_PATH = "http://cloud.storage.example/api/downloadFile?token=";
    public static String YUNPAN_PATH = "http://cloud.storage.example/api/downloadbyte?token=";
}
