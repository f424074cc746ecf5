/*
 * Reports a close click on the start-prop dialog as one event with no parameter.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class StartPropAnalytics {
    public static void logClickClose() {
        EventLogger.logEvent("dlg_start_prop", "clk_close");
    }
}
