/*
 * Logs close and premium clicks for an ad dialog whose key is the caller's name appended to
 * dlg_ad_, so which "hint" gives dlg_ad_hint.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class AdDialogAnalytics {
    public static void closeAdDialog(String which) {
        EventLogger.logEvent("dlg_ad_" + which, "clk_close");
    }

    public static void clickPremium(String which) {
        EventLogger.logEvent("dlg_ad_" + which, "clk_premium");
    }
}
