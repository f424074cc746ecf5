// Stand-in for the Smaato SDK: a rewarded ad loads at once (on the main looper); NO_AD_AVAILABLE when a
// test set SmaatoSdk.failNextLoad.
package com.smaato.sdk.rewarded;

import com.smaato.sdk.core.SmaatoSdk;

public class RewardedInterstitial {
    public static void loadAd(String adSpaceId, final EventListener listener) {
        final boolean fail = SmaatoSdk.takeFailNextLoad();
        SmaatoSdk.post(() -> {
            if (listener == null) return;
            if (fail) {
                listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.NO_AD_AVAILABLE));
            } else {
                listener.onAdLoaded(new RewardedInterstitialAd(listener));
            }
        });
    }
}
