/*
 * A plain holder filled by setters from the ad configuration, and later with the extras of each
 * fill. getEcpm ranks units, preferring the value of the last fill over the configured price.
 * getAttachUnit finds the companion unit for a given network among the attached ones.
 */
package ad.stats;

import android.os.Bundle;

import com.minovex.adsdk.common.AdPlatform;

import java.util.ArrayList;
import java.util.List;

import model.AdType;

/**
 * One configured ad unit: where it belongs, which network serves it, and the extras of its last
 * fill. An ad unit id is built once and shared by every placement that lists it.
 */
public class AdUnit {
    private String placementId;
    private String adUnitId;
    private double price;
    private AdPlatform platform;
    private AdType adType;
    private String groupName;
    private int priority;
    private String idType;
    private Integer retryType;
    /**
     * Never null: it starts empty and setAttachUnits swaps a null list for an empty one, so
     * getAttachUnit can loop without a check.
     */
    private List<AttachUnit> attachUnits = new ArrayList<>();
    /**
     * Replaced, not merged, by each setExtras call.
     */
    private Bundle extras;

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Stores into placementId, whatever the setter's name suggests.
     */
    public void setPlacementName(String placementId) {
        this.placementId = placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public AdPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(AdPlatform platform) {
        this.platform = platform;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    /** Null when the config gives none. */
    public Integer getRetryType() {
        return retryType;
    }

    public void setRetryType(Integer retryType) {
        this.retryType = retryType;
    }

    public void setAttachUnits(List<AttachUnit> attachUnits) {
        this.attachUnits = attachUnits != null ? attachUnits : new ArrayList<>();
    }

    /** The attached unit of that network, or null. */
    public AttachUnit getAttachUnit(AdPlatform network) {
        // Returns the first match when several attached units share a network.
        for (AttachUnit attachUnit : attachUnits) {
            if (attachUnit.getNetwork() == network) {
                return attachUnit;
            }
        }
        return null;
    }

    /** The extras of the last fill, or null before the first one. */
    public Bundle getData() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Per mille, in USD: from the value of the last fill when it carries one, else the configured
     * price.
     */
    public double getEcpm() {
        // Bundle.getDouble gives 0.0 when the key holds some other type, so such a fill ranks at 0
        // instead of at the configured price.
        if (extras != null && extras.containsKey("ad_value")) {
            // The fill value is scaled up a thousandfold: an ad_value of 0.002 becomes an eCPM of
            // 2.0.
            return extras.getDouble("ad_value") * 1000;
        }
        // price is 0.0 when setPrice was never called.
        return price;
    }
}
