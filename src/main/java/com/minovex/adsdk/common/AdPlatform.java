/*
 * Maps network names from the config to constants. fromName does the lookup and falls back to
 * UNKNOWN, which isValid rejects.
 */
package com.minovex.adsdk.common;

/**
 * Ad networks the SDK knows, each with the name used in the ad config ("requestNetwork").
 */
public enum AdPlatform {
    APPLOVINMAX("applovinmax"),
    APPLOVIN("applovin"),
    PANGLE("pangle"),
    APS("aps"),
    ADMOB("admob"),
    FACEBOOK("facebook"),
    CHARTBOOST("chartboost"),
    FYBER("fyber"),
    PUBMATIC("pubmatic"),
    SMAATO("smaato"),
    UNITY("unity"),
    VUNGLE("vungle"),
    UNKNOWN("unknown");

    /**
     * Public and final, so callers can read it directly; getName returns the same value.
     */
    public final String name;

    AdPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }

    /**
     * Case-insensitive; null or an unknown name gives UNKNOWN.
     */
    public static AdPlatform fromName(String name) {
        if (name != null) {
            // Linear scan over all constants. UNKNOWN's own name "unknown" also matches, so that
            // input gives UNKNOWN either way.
            for (AdPlatform platform : values()) {
                if (platform.name.equalsIgnoreCase(name)) {
                    return platform;
                }
            }
        }
        return UNKNOWN;
    }
}
