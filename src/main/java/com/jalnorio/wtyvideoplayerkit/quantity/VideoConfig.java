package com.jalnorio.wtyvideoplayerkit.quantity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** Process-wide state of the player kits. */
public class VideoConfig {
    /** Whether a player is showing. */
    public static boolean videoShow;
    public static String THEMECOLOR_STRING = "";
    public static String learnRecordUrl;
    public static String saveBreakpointUrl;
    public static String queryRecordUrl;
    public static String loginId;
    /** The page call whose callback receives the player events; null when none. */
    public static UZModuleContext moduleContext;
}
