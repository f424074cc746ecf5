/*
 * Maps five numbered ad slots to new ad units built from the placement name: slot 1 an
 * interstitial loader, slot 2 a rewarded show controller, slot 3 a banner, slot 4 a rewarded
 * loader. Slot 5 picks native when the placement's shared group allows it, else banner, stores
 * that choice on the group, and returns null if the group allows neither.
 */
package ads.provider;

import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;
import app.ads.reward.RewardedAdShowController;
import app.ads2.AdProvider;
import app.ads2.AdUnit;
import ads.banner.MaxBannerAd;
import adloader.RewardedLoader;
import adloader.InterstitialLoader;
import nativead.NativeAd;
import model.AdType;

public class PrimaryAdProvider implements AdProvider {

    @Override
    public AdUnit getAdForSlot1(String placement) {
        return new InterstitialLoader(placement);
    }

    @Override
    public AdUnit getAdForSlot2(String placement) {
        return new RewardedAdShowController(placement);
    }

    @Override
    public AdUnit getAdForSlot3(String placement) {
        return new MaxBannerAd(placement);
    }

    @Override
    public AdUnit getAdForSlot4(String placement) {
        return new RewardedLoader(placement);
    }

    @Override
    public AdUnit getAdForSlot5(String placement) {
        // The group comes from the repository singleton, so the type written here is seen by any
        // other code reading this placement; when neither type is allowed nothing is written.
        AdUnitGroup placementControl = DataRepository.getInstance().getPlacement(placement);
        boolean canNative = placementControl.hasType(AdType.NATIVE);
        boolean canBanner = placementControl.hasType(AdType.BANNER);
        if (canNative) { // 优先使用Native广告
            placementControl.setType(AdType.NATIVE);
            return new NativeAd(placement);
        } else if (canBanner) {
            placementControl.setType(AdType.BANNER);
            return new MaxBannerAd(placement);
        }


        return null;

    }
}
