// Stand-in for the AppLovin SDK: privacy flags are only kept.
package com.applovin.sdk;

import android.content.Context;

/**
 * Flags are only kept in static fields here, with no getters; AppLovin's class also reads them
 * back, as with hasUserConsent(context).
 */
public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean ageRestrictedUser;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestrictedUser = restricted;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
