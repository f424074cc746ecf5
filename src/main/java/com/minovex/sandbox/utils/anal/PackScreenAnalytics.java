/*
 * Reports pack-screen events under "scr_pack": a show with the pack id, the entry source, back
 * clicks with a caller-given suffix, picture clicks, and a count summary.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class PackScreenAnalytics {
    public static void logClickBack(String suffix) {
        EventLogger.logEventWithParams("scr_pack", "clk_back", suffix);
    }

    public static void logClickPic(String picId) {
        EventLogger.logEventWithParams("scr_pack", "clk_pic",picId);
    }

    /**
     * Sends three separate events in a fixed order, in-progress, then finished, then unlock. A
     * pack with 2 in progress, 5 completed and 3 locked yields "2", "5" and "3". The locked count
     * goes out under the action "unlock_count".
     */
    public static void logCounts(int inProgress, int completed, int locked) {
        EventLogger.logEventWithParams("scr_pack", "in_progress_count", String.valueOf(inProgress));
        EventLogger.logEventWithParams("scr_pack", "finished_count", String.valueOf(completed));
        EventLogger.logEventWithParams("scr_pack", "unlock_count", String.valueOf(locked));
    }

    public static void logShow(String packId) {
        EventLogger.logEventWithParams("scr_pack", "show", packId);
    }

    public static void logShowFrom(String from) {
        EventLogger.logEventWithParams("scr_pack", "show_from", from);
    }
}
