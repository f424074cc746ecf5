/*
 * Getter-only config value. getOptionAdUnits never returns null: it gives a new empty list when
 * the key is absent, so anything added to that list is lost.
 */
package com.minovex.adsdk.core.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement and the ad units that may fill it.
 */
public class Plan {
    private String placementName;
    private String placementType;
    private List<OptionAdUnit> optionAdUnits;

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public List<OptionAdUnit> getOptionAdUnits() {
        return optionAdUnits != null ? optionAdUnits : new ArrayList<>();
    }
}
