/*
 * Records a placement's chosen strategy. The constructor copies the placement name, type, strategy
 * and plan ids and the report flag out of a StrategyResult, and takes its own copy of the unit
 * list. sortByEcpm ranks that copy in place, and getAdUnits exposes it live to callers.
 */
package ad.stats;

import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.AdType;

/**
 * The ad units of one placement, in the order they are tried, with the strategy that chose them.
 */
public class AdUnitGroup {
    private final String placementId;
    private final String strategyId;
    private final String planId;
    private final boolean report;
    private AdType adType;
    private final List<AdUnit> adUnits;

    public AdUnitGroup(AdConfigResult.StrategyResult strategyResult, List<AdUnit> adUnits) {
        this.placementId = strategyResult.getPlan().getPlacementName();
        // adType is the only mutable field; setType can override the type taken from the plan.
        this.adType = AdType.fromType(strategyResult.getPlan().getPlacementType());
        this.strategyId = strategyResult.getStrategyId();
        this.planId = strategyResult.getPlanId();
        this.report = strategyResult.isReport();
        // Copying the list means sorting never reorders the caller's list, though the AdUnit
        // objects themselves are still shared.
        this.adUnits = new ArrayList<>(adUnits);
    }

    public String getPlacementId() {
        return placementId;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setType(AdType adType) {
        this.adType = adType;
    }

    /** Whether the placement's type, or one of its units' types, is this one. */
    public boolean hasType(AdType type) {
        // A placement typed interstitial that holds one rewarded unit matches both types.
        if (adType == type) {
            return true;
        }
        for (AdUnit adUnit : adUnits) {
            if (adUnit.getAdType() == type) {
                return true;
            }
        }
        return false;
    }

    /** Highest eCPM first; equal ones keep their order. */
    public void sortByEcpm() {
        // Each compare calls getEcpm, which reads the unit's last fill, so the order follows the
        // latest fills. Comparing b with a puts the larger value first, and Collections.sort keeps
        // ties in place.
        Collections.sort(adUnits, (a, b) -> Double.compare(b.getEcpm(), a.getEcpm()));
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getPlanId() {
        return planId;
    }

    public boolean shouldReport() {
        return report;
    }
}
