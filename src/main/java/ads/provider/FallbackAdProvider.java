/*
 * Supplies an ad unit for each of five numbered slots, building a new unit from the placement name
 * on every call. Slots 1 and 4 both get a rewarded loader. Slot 5 asks the placement's shared
 * group which formats it allows, records the chosen one on that group, and returns null when the
 * group allows neither native nor banner.
 */
package ads.provider;

import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;
import app.ads.reward.RewardedAdShowController;
import app.ads2.AdProvider;
import app.ads2.AdUnit;
import ads.banner.MaxBannerAd;
import adloader.RewardedLoader;
import nativead.NativeAd;
import model.AdType;

public class FallbackAdProvider implements AdProvider {

    @Override
    public AdUnit getAdForSlot1(String placement) {
        return new RewardedLoader(placement);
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
        // setType writes to the shared group before the unit is built, so the group's recorded
        // type matches what is returned; with neither type allowed nothing is written and callers
        // must handle null.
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
