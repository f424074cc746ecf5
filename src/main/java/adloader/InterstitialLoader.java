/*
 * Fills in BaseAdShowController's two hooks for interstitials. startAdapterLoad builds an
 * AdRequest with a request id from AdSessionTracker and passes it to the adapter, with this
 * controller as the listener. performShow shows the unit by its id.
 */
package adloader;

import com.minovex.adsdk.common.Adapter;

import ad.stats.AdSessionTracker;
import ad.stats.AdUnit;
import ad.stats.AttachUnit;
import app.ads.reward.BaseAdShowController;
import com.minovex.adsdk.common.AdPlatform;
import model.AdRequest;
import model.AdType;

/**
 * Interstitial strategy: loads and shows the placement's units as interstitials.
 */
public class InterstitialLoader extends BaseAdShowController {

    public InterstitialLoader(String placement) {
        super(placement);
    }

    @Override
    protected void startAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();
        AdRequest request = new AdRequest(adUnitId, AdSessionTracker.getInstance().getRequestId(adUnitId), AdType.INTERSTITIAL);
        // retryType is passed as it is, null when the config gives none.
        request.putExtra("retryType", adUnit.getRetryType());
        // When the unit has an APS companion, that companion's id goes along as apsInterId.
        AttachUnit attachUnit = adUnit.getAttachUnit(AdPlatform.APS);
        if (attachUnit != null) {
            request.putExtra("apsInterId", attachUnit.getAdUnitId());
        }
        adapter.loadInterstitial(request, this);
    }

    @Override
    protected AdUnit performShow(Adapter adapter, AdUnit showing) {
        adapter.showInterstitial(showing.getAdUnitId(), this);
        // Hands back the same unit it was given.
        return showing;
    }
}
