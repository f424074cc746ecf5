/*
 * Reports filter-screen events under "scr_filter": the screen being shown, back clicks, filter-tab
 * clicks with the tab name, and saves with a caller-built data string passed through unchanged.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class FilterScreenAnalytics {
    public static void logClickBack() {
        EventLogger.logEvent("scr_filter", "clk_back");
    }

    public static void logClickFilter(String tab) {
        EventLogger.logEventWithParams("scr_filter", "clk_filter", tab);
    }

    public static void logClickSave(String data) {
        EventLogger.logEventWithParams("scr_filter", "clk_save", data);
    }

    public static void logShow() {
        EventLogger.logEvent("scr_filter", "show");
    }
}
