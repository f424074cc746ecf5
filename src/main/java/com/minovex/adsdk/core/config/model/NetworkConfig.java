/*
 * Config entry for one network, filled from JSON; toMap flattens it into the map an adapter reads
 * at init.
 */
package com.minovex.adsdk.core.config.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One network to start: its config name, app id and the extra keys its adapter reads at init.
 */
public class NetworkConfig {
    private String requestNetwork;
    private String appId;
    private Map<String, Object> extras;

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * A new map on every call: the extras plus appId and requestNetwork.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (extras != null) {
            map.putAll(extras);
        }
        // Written after the extras, so an extras key named appId or requestNetwork is overridden
        // by the field, even when the field is null.
        map.put("appId", appId);
        map.put("requestNetwork", requestNetwork);
        return map;
    }
}
