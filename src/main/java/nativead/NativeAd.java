/*
 * Native strategy built on BaseAdShowController. Each load builds a NATIVE AdRequest that carries
 * the unit's session request id and retry type, and hands it to the adapter. Every show ends in a
 * NOT_SUPPORTED failure report.
 */
package nativead;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdError2;
import com.minovex.adsdk.common.Adapter;

import ad.stats.AdSessionTracker;
import ad.stats.AdUnit;
import app.ads.reward.BaseAdShowController;
import model.AdRequest;
import model.AdType;

/**
 * Native strategy. Units load as native ads; showing one needs a native layout, which this app
 * does not have, so a show is reported as failed.
 */
public class NativeAd extends BaseAdShowController {

    public NativeAd(String placement) {
        super(placement);
    }

    @Override
    protected void startAdapterLoad(Adapter adapter, AdUnit adUnit) {
        String adUnitId = adUnit.getAdUnitId();
        AdRequest request = new AdRequest(adUnitId, AdSessionTracker.getInstance().getRequestId(adUnitId), AdType.NATIVE);
        request.putExtra("retryType", adUnit.getRetryType());
        adapter.loadNative(request, this);
    }

    @Override
    protected AdUnit performShow(Adapter adapter, AdUnit showing) {
        // The failure goes to listeners and null is returned, so callers see that nothing was
        // shown.
        notifyFailed(showing.getAdUnitId(), AdError2.NOT_SUPPORTED.withMessage("no native layout"));
        return null;
    }

    @Override
    public AdUnit renderInto(ViewGroup container) {
        // The container is not used here.
        return show();
    }
}
