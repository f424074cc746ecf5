/*
 * Value object that an ad format builds for each load and passes to the adapter. The unit id,
 * request id and format are fixed at construction, and extras are added with putExtra before the
 * hand-off.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * One load request handed to an adapter: the ad unit, the request id that ties its events
 * together, the format and free-form extras (retry type, attached APS unit ids...).
 */
public class AdRequest {
    private final String adUnitId;
    private final String requestId;
    private final AdType adType;
    /**
     * Mutable and returned as is by getParams, so the adapter reads, and can change, this same
     * map; a repeated key keeps only its last value.
     */
    private final Map<String, Object> params = new HashMap<>();

    public AdRequest(String adUnitId, String requestId, AdType adType) {
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.adType = adType;
    }

    public void putExtra(String key, Object value) {
        params.put(key, value);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** May be null; the adapter then makes its own. */
    public String getRequestId() {
        return requestId;
    }

    public AdType getAdType() {
        return adType;
    }

    /** The extras, live. */
    public Map<String, Object> getParams() {
        return params;
    }
}
