/*
 * Maps ad format names from config strings to enum values and back; UNKNOWN is the fallback that
 * isValid rejects.
 */
package model;

/**
 * Ad formats, each with the name used in the ad config ("placementType" / "adType").
 */
public enum AdType {
    REWARDED("rewarded"),
    INTERSTITIAL("interstitial"),
    BANNER("banner"),
    NATIVE("native"),
    SPLASH("splash"),
    UNKNOWN("unknown");

    private final String type;

    AdType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }

    /**
     * Case-insensitive; null or an unknown type gives UNKNOWN.
     */
    public static AdType fromType(String type) {
        // Scans values() in order, so the string "unknown" also matches UNKNOWN itself. For
        // example, "Banner" gives BANNER and "video" gives UNKNOWN.
        if (type != null) {
            for (AdType adType : values()) {
                if (adType.type.equalsIgnoreCase(type)) {
                    return adType;
                }
            }
        }
        return UNKNOWN;
    }
}
