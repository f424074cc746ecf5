/*
 * Maps the placement to its provider slot; AdPlacement creates this strategy on first use and
 * forwards every call to it.
 */
package placement;

import app.ads2.AdProvider;

/**
 * A native (or banner where native is not allowed) placement: slot 5 of the provider.
 */
public class NativeAdPlacement extends AdPlacement {

    public NativeAdPlacement(String placementId) {
        super(placementId);
    }

    @Override
    protected app.ads2.AdUnit createStrategy(AdProvider provider, String placementId) {
        return provider.getAdForSlot5(placementId);
    }
}
