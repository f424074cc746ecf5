/*
 * Shows and loads a banner unit through the platform adapter, passing itself as listener, and
 * builds the load request from the unit's retry type, optional APS attachment and placement banner
 * size.
 */
package ads.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;

import util.AdLog;
import com.minovex.adsdk.common.AdPlatform;
import model.AdRequest;
import model.AdType;
import model.BannerSize;
import ad.stats.AdUnit;
import ad.stats.AttachUnit;
import ad.stats.DataRepository;

public class MaxBannerAd extends BaseBannerAd {

    public MaxBannerAd(String groupName) {
        super(groupName);
    }

    @Override
    protected AdUnit renderBanner(ViewGroup container, Adapter adapter, AdUnit adConfig) {
        adapter.showBanner(adConfig.getAdUnitId(), container, this);
        // Returns the config unchanged as the rendered unit, so createBanner reports that same
        // unit.
        return adConfig;
    }

    @Override
    protected void startAdapterLoad(Adapter adapter, AdUnit adUnit) {
        AdType adType = adUnit.getAdType();
        String adUnitId = adUnit.getAdUnitId();

        AdRequest adRequest = new AdRequest(adUnitId, null, adType);

        Integer retryType = adUnit.getRetryType();
        adRequest.putExtra("retryType", retryType);

        AttachUnit attachUnit = adUnit.getAttachUnit(AdPlatform.APS);
        // The APS banner id is added only when the unit has an APS attachment.
        if (attachUnit != null)
            adRequest.putExtra("apsBannerId", attachUnit.getAdUnitId());

        BannerSize bannerSize = DataRepository.getInstance().getPlacementConfig(adUnit.getPlacementId());
        // A placement with no configured size falls back to the default size.
        if (bannerSize == null)
            bannerSize = BannerSize.getDefault();

        if (AdLog.isEnabled()) AdLog.log("MaxBannerLoadImpl:", "load banner height:" + bannerSize.getHeight());

        adapter.loadBanner(adRequest, bannerSize, this);
    }
}
