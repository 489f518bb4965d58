package com.jalnorio.wtyvideoplayerkit.utils;

import java.util.Locale;

/** Text helpers of the player kit. */
public class StringUtils {

    /** Seconds as "HH:MM:SS" (hours not wrapped at 24; negative counts as 0). */
    public static String secondForTime(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
