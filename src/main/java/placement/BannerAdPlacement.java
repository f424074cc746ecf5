/*
 * Binds the banner format to its slot; AdPlacement calls createStrategy lazily with the placement
 * id and caches what it returns.
 */
package placement;

import app.ads2.AdProvider;

/**
 * A banner placement: slot 3 of the provider.
 */
public class BannerAdPlacement extends AdPlacement {

    public BannerAdPlacement(String placementId) {
        super(placementId);
    }

    @Override
    protected app.ads2.AdUnit createStrategy(AdProvider provider, String placementId) {
        return provider.getAdForSlot3(placementId);
    }
}
