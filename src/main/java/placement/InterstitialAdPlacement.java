/*
 * Only createStrategy is overridden; loading, readiness checks and showing all come from
 * AdPlacement's lazy strategy.
 */
package placement;

import app.ads2.AdProvider;

/**
 * A interstitial placement: slot 1 of the provider.
 */
public class InterstitialAdPlacement extends AdPlacement {

    public InterstitialAdPlacement(String placementId) {
        super(placementId);
    }

    @Override
    protected app.ads2.AdUnit createStrategy(AdProvider provider, String placementId) {
        return provider.getAdForSlot1(placementId);
    }
}
