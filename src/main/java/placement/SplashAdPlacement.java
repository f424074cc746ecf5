/*
 * The subclass only picks the provider slot; creation timing, listener hand-off and the calls come
 * from AdPlacement.
 */
package placement;

import app.ads2.AdProvider;

/**
 * A splash (app open) placement: slot 4 of the provider.
 */
public class SplashAdPlacement extends AdPlacement {

    public SplashAdPlacement(String placementId) {
        super(placementId);
    }

    @Override
    protected app.ads2.AdUnit createStrategy(AdProvider provider, String placementId) {
        return provider.getAdForSlot4(placementId);
    }
}
