/*
 * Reports home-screen events under "scr_home": the screen being shown and clicks on the create,
 * daily, library and my-work entries, each as a single call with no parameter.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class HomeScreenAnalytics {
    public static void logClickCreate() {
        EventLogger.logEvent("scr_home", "clk_create");
    }

    public static void logClickDaily() {
        EventLogger.logEvent("scr_home", "clk_daily");
    }

    public static void logClickLibrary() {
        EventLogger.logEvent("scr_home", "clk_library");
    }

    public static void logClickMyWork() {
        EventLogger.logEvent("scr_home", "clk_mywork");
    }

    public static void logShow() {
        EventLogger.logEvent("scr_home", "show");
    }
}
