/*
 * Reports settings-screen events under "scr_setting". Toggle clicks pass the given switch state
 * through onOff as "on" or "off". Link and menu clicks, such as contact, feedback, guide, policy
 * and terms, send no parameter. No state is kept between calls.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class SettingsAnalytics {
    /**
     * Reports whatever state the caller passes, so true sends "clk_completed" with "on".
     */
    public static void logClickCompleted(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_completed", onOff(on));
    }

    public static void logClickContactUs() {
        EventLogger.logEvent("scr_setting", "clk_contact_us");
    }

    public static void logClickDouble(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_double", onOff(on));
    }

    public static void logClickEffect(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_effect", onOff(on));
    }

    public static void logClickFacebook() {
        EventLogger.logEvent("scr_setting", "clk_facebook");
    }

    public static void logClickFeedback() {
        EventLogger.logEvent("scr_setting", "clk_feedback");
    }

    public static void logClickGuide() {
        EventLogger.logEvent("scr_setting", "clk_guide");
    }

    public static void logClickNotification(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_notification", onOff(on));
    }

    public static void logClickPolicy() {
        EventLogger.logEvent("scr_setting", "clk_policy");
    }

    public static void logClickShading(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_shading", onOff(on));
    }

    public static void logClickSounds(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_sounds", onOff(on));
    }

    public static void logClickTermsOfUse() {
        EventLogger.logEvent("scr_setting", "clk_termsofuse");
    }

    public static void logClickVibration(boolean on) {
        EventLogger.logEventWithParams("scr_setting", "clk_vibration", onOff(on));
    }

    public static void logShow() {
        EventLogger.logEvent("scr_setting", "show");
    }
    
    /**
     * This one conversion is shared by every toggle method, which limits toggle parameters to
     * exactly "on" and "off".
     */
    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }
}
