// Stand-in for the AppLovin MAX SDK: a loaded ad. No network serves it, so it carries no revenue
// (0, precision "undisclosed") and names AppLovin as its network.
package com.applovin.mediation;

/**
 * In the SDK MaxAd is an interface; here anyone can construct it.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return null;
    }

    public String getPlacement() {
        return null;
    }

    public double getRevenue() {
        return 0d;
    }

    public String getRevenuePrecision() {
        return "undisclosed";
    }
}
