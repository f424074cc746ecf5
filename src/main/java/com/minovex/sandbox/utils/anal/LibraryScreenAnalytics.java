/*
 * Reports library-screen events under "scr_library", passing a tab, activity, bonus, type,
 * category or picture identifier as the parameter.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class LibraryScreenAnalytics {

    public static void logClickTheme(String tab) {
        EventLogger.logEventWithParams("scr_library", "clk_theme", tab);
    }

    public static void logClickThemeActivity(String activityName) {
        EventLogger.logEventWithParams("scr_library", "clk_theme_activity", activityName);
    }

    public static void logClickBonus(String id) {
        EventLogger.logEventWithParams("scr_library", "clk_bonus", id);
    }

    public static void logClickPicType(String id) {
        EventLogger.logEventWithParams("scr_library", "clk_pic_type", id);
    }

    public static void logShow() {
        EventLogger.logEvent("scr_library", "show");
    }

    /**
     * position arrives zero-based and is reported one-based: name "animals" at position 0 is sent
     * as "animals_1".
     */
    public static void logClickCategory(String name, int position) {
        EventLogger.logEventWithParams("scr_library", "clk_category", name + "_" + (position + 1));
    }

    /**
     * Uses the same one-based rule as logClickCategory: picId "p7" at index 4 becomes "p7_5".
     */
    public static void logClickPic(String picId, int index) {
        EventLogger.logEventWithParams("scr_library", "clk_pic", picId + "_" + (index + 1));
    }

}
