/*
 * Loads and shows rewarded ads through an Adapter. It builds a REWARDED AdRequest keyed by the
 * unit id, and passes this controller as the callback for both loading and showing.
 */
package app.ads.reward;

import com.minovex.adsdk.common.Adapter;

import com.minovex.adsdk.common.AdPlatform;
import model.AdRequest;
import model.AdType;

import ad.stats.AdSessionTracker;
import ad.stats.AdUnit;
import ad.stats.AttachUnit;

public class RewardedAdShowController extends BaseAdShowController {


    public RewardedAdShowController(String position) {
        super(position);

    }


    @Override
    protected void startAdapterLoad(Adapter adapter, AdUnit adUnit) {
        // The unit id is the position key for both the session tracker's request id and the
        // request itself.
        String position = adUnit.getAdUnitId();
        String requestId = AdSessionTracker.getInstance().getRequestId(position);
        AdRequest request = new AdRequest(position, requestId, AdType.REWARDED);
        request.putExtra("retryType", adUnit.getRetryType());
        // An APS attach unit, when present, adds its own id as apsRewardId; without one the
        // request carries only retryType.
        AttachUnit attachUnit = adUnit.getAttachUnit(AdPlatform.APS);
        if (attachUnit != null) {
            request.putExtra("apsRewardId", attachUnit.getAdUnitId());
        }

        // This controller is the load callback, so results come back to its overridden handlers.
        adapter.loadRewarded(request, this);
    }

    @Override
    protected AdUnit performShow(Adapter adapter, AdUnit showing) {
        // The unit is returned once showRewarded returns; anything it throws is handled by the
        // base show().
        adapter.showRewarded(showing.getAdUnitId(), this);
        return showing;
    }
}
