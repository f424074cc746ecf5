/*
 * Reports that the splash screen was shown, as a "scr_splash" "show" event.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class SplashAnalytics {
    public static void logShow() {
        EventLogger.logEvent("scr_splash", "show");
    }
}
