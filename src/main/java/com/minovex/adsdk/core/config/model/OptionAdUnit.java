/*
 * Getter-only value filled from the config JSON, describing one candidate unit of a plan.
 */
package com.minovex.adsdk.core.config.model;

import java.util.List;

/**
 * One ad unit of a plan. adType may be empty, and then the placement's type applies; retryType 0
 * turns off the network's own retries.
 */
public class OptionAdUnit {
    private String requestNetwork;
    private String adUnitId;
    private String adType;
    /**
     * A missing price or priority reads as 0, the default for primitives.
     */
    private double price;
    private String groupName;
    private int priority;
    private String idType;
    /**
     * Boxed, so a missing key reads as null, which is not the same as an explicit 0.
     */
    private Integer retryType;
    /**
     * Null when the JSON has no attachNetwork key; unlike Plan's list, it is not replaced by an
     * empty one.
     */
    private List<AttachNetwork> attachNetwork;

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public double getPrice() {
        return price;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getPriority() {
        return priority;
    }

    public String getIdType() {
        return idType;
    }

    public Integer getRetryType() {
        return retryType;
    }

    public List<AttachNetwork> getAttachNetwork() {
        return attachNetwork;
    }
}
