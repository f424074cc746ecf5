/*
 * Reports my-work screen events under "scr_mywork", including which tab was shown or clicked and
 * the finished and in-progress counts, each count sent as a decimal string.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class MyWorkAnalytics {
    public static void logClickAchievement() {
        EventLogger.logEvent("scr_mywork", "clk_achievement");
    }

    public static void logClickSettings() {
        EventLogger.logEvent("scr_mywork", "clk_settings");
    }

    public static void logClickTab(String tab) {
        EventLogger.logEventWithParams("scr_mywork", "clk_tab", tab);
    }

    /**
     * The count is converted unchanged, so a count of 0 is still sent, as "0", rather than
     * skipped.
     */
    public static void logFinishedCount(int i) {
        EventLogger.logEventWithParams("scr_mywork", "finished_count", String.valueOf(i));
    }

    public static void logInProgressCount(int i) {
        EventLogger.logEventWithParams("scr_mywork", "in_progress_count", String.valueOf(i));
    }

    public static void logShow(String tab) {
        EventLogger.logEventWithParams("scr_mywork", "show", tab);
    }
}
