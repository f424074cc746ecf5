// Stand-in for the Smaato SDK: a loaded rewarded ad. Shown, it reports started, rewarded, then closed, on
// the main looper; it can be shown once.
package com.smaato.sdk.rewarded;

import com.smaato.sdk.core.SmaatoSdk;

public class RewardedInterstitialAd {
    private final EventListener listener;
    private boolean available = true;

    RewardedInterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd() {
        final boolean wasAvailable = available;
        available = false;
        SmaatoSdk.post(() -> {
            if (listener == null) return;
            if (!wasAvailable) {
                listener.onAdError(this, RewardedError.AD_UNLOADED);
                return;
            }
            listener.onAdStarted(this);
            listener.onAdReward(this);
            listener.onAdClosed(this);
        });
    }
}
