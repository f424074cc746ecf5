/*
 * Wraps the outcome of a show: valid with parsed ad data when an ad unit came back, otherwise
 * invalid with empty data.
 */
package app.mixer;

import data.AdDataParser;
import ad.stats.AdUnit;

public class AdUnitInfo {
    private AdFilledData adData;
    private boolean valid;

    static AdUnitInfo create(AdUnit adUnit) {
        AdUnitInfo info = new AdUnitInfo();

        // A null unit still gets a non-null AdFilledData, so toString never prints null data.
        if (adUnit == null) {
            info.valid = false;

            info.adData = new AdFilledData();

        } else {
            info.valid = true;

            info.adData = AdDataParser.parse(adUnit.getData());
        }

        return info;
    }

    /** Whether an ad unit was shown. */
    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{" +
                "isValid=" + valid +
                ", AdFilledData=" + adData +
                '}';
    }
}
