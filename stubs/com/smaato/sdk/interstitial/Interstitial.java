// Stand-in for the Smaato SDK: an interstitial loads at once (on the main looper); NO_AD_AVAILABLE when a
// test set SmaatoSdk.failNextLoad.
package com.smaato.sdk.interstitial;

import com.smaato.sdk.core.SmaatoSdk;

public class Interstitial {
    public static void loadAd(String adSpaceId, final EventListener listener) {
        final boolean fail = SmaatoSdk.takeFailNextLoad();
        SmaatoSdk.post(() -> {
            if (listener == null) return;
            if (fail) {
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE));
            } else {
                listener.onAdLoaded(new InterstitialAd(listener));
            }
        });
    }
}
