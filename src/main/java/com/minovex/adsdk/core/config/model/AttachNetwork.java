/*
 * Value read from the config JSON through getters only; any field is null when its key is missing.
 */
package com.minovex.adsdk.core.config.model;

/**
 * A second network bidding along with an ad unit (APS for MAX units).
 */
public class AttachNetwork {
    private String networkName;
    private String appId;
    private String adUnitId;

    public String getNetworkName() {
        return networkName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
