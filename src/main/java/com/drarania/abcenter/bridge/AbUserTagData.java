/*
 * Holds one snapshot of the user's tags; the constructor turns every null into an empty string, so
 * the getters never return null and callers can upper-case or compare them without checks.
 */
package com.drarania.abcenter.bridge;

/**
 * The user tags experiments can be limited by: country, the app version of the first install,
 * and the test group a tester forced ("" when none).
 */
public class AbUserTagData {
    private final String country;
    private final String firstAppVersion;
    private final String groupId;

    public AbUserTagData(String country, String firstAppVersion, String groupId) {
        this.country = country == null ? "" : country;
        this.firstAppVersion = firstAppVersion == null ? "" : firstAppVersion;
        this.groupId = groupId == null ? "" : groupId;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstAppVersion() {
        return firstAppVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        // For logs only; fields print without quotes, so an empty tag shows as nothing after its
        // equals sign.
        return "{country=" + country + ", firstAppVersion=" + firstAppVersion + ", groupId=" + groupId + "}";
    }
}
