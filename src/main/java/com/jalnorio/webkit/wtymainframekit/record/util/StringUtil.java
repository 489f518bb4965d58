package com.jalnorio.webkit.wtymainframekit.record.util;

/** Keys of the audio recording screen. */
public class StringUtil {
    /** The result extra of AudioRecordActivity: the recorded file's path. */
    public static final String AUDIO_CONTENT = "audio_content";
    /** The String extra of AudioRecordActivity: the longest recording, in seconds. */
    public static final String MAX_RECORD_TIME = "maxRecordTime";
}
