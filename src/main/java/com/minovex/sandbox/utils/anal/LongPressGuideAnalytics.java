/*
 * Reports show and close of the long-press guide dialog under "dlg_long_press_guide", sending the
 * guide index as a decimal string.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class LongPressGuideAnalytics {

    public static void logClose(int index) {
        EventLogger.logEventWithParams("dlg_long_press_guide", "close", String.valueOf(index));
    }

    public static void logShow(int index) {
        EventLogger.logEventWithParams("dlg_long_press_guide", "show", String.valueOf(index));
    }
}
