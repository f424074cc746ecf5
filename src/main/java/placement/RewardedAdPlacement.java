/*
 * Supplies the rewarded strategy to AdPlacement, which asks for it on first use once a provider is
 * available.
 */
package placement;

import app.ads2.AdProvider;

/**
 * A rewarded video placement: slot 2 of the provider.
 */
public class RewardedAdPlacement extends AdPlacement {

    public RewardedAdPlacement(String placementId) {
        super(placementId);
    }

    @Override
    protected app.ads2.AdUnit createStrategy(AdProvider provider, String placementId) {
        return provider.getAdForSlot2(placementId);
    }
}
