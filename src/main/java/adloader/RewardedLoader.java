/*
 * Fills in the same two hooks as the interstitial loader, but branches on each unit's own AdType
 * both when loading and when showing, so one placement can mix formats. The request also carries
 * that type.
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
 * Full-screen strategy that follows each unit's own format: rewarded units load and show as
 * rewarded videos, splash units as app-open ads, the rest as interstitials.
 */
public class RewardedLoader extends BaseAdShowController {

    public RewardedLoader(String placement) {
        super(placement);
    }

    @Override
    protected void startAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();
        AdType type = adUnit.getAdType();
        // A unit with no type, or with any type other than rewarded and splash, ends in the
        // interstitial branch.
        AdRequest request = new AdRequest(adUnitId, AdSessionTracker.getInstance().getRequestId(adUnitId), type);
        request.putExtra("retryType", adUnit.getRetryType());
        AttachUnit attachUnit = adUnit.getAttachUnit(AdPlatform.APS);
        // The APS companion id is sent as apsRewardId for rewarded units and as apsInterId for
        // interstitial ones; splash requests never carry it.
        if (type == AdType.REWARDED) {
            if (attachUnit != null) {
                request.putExtra("apsRewardId", attachUnit.getAdUnitId());
            }
            adapter.loadRewarded(request, this);
        } else if (type == AdType.SPLASH) {
            // Splash units use the adapter's plain load call.
            adapter.load(request, this);
        } else {
            if (attachUnit != null) {
                request.putExtra("apsInterId", attachUnit.getAdUnitId());
            }
            adapter.loadInterstitial(request, this);
        }
    }

    @Override
    protected AdUnit performShow(Adapter adapter, AdUnit showing) {
        // The show branches mirror the load branches, so a unit is shown the way it was loaded as
        // long as its type has not changed in between.
        AdType type = showing.getAdType();
        if (type == AdType.REWARDED) {
            adapter.showRewarded(showing.getAdUnitId(), this);
        } else if (type == AdType.SPLASH) {
            adapter.showAppOpen(showing.getAdUnitId(), this);
        } else {
            adapter.showInterstitial(showing.getAdUnitId(), this);
        }
        return showing;
    }
}
