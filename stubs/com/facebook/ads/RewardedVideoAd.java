// Stand-in for Facebook Audience Network: a rewarded video loads at once (on the main looper; fails with no
// fill when a test set AudienceNetworkAds.failNextLoad). Shown, it reports the impression, completed, then
// closed; a shown ad is no longer valid.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdExtendedListener listener;
    private boolean loaded;
    private boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdExtendedListener adListener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdExtendedListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(adListener);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdExtendedListener adListener;

        RewardedVideoLoadAdConfig(RewardedVideoAdExtendedListener adListener) {
            this.adListener = adListener;
        }
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.adListener;
        loadAd();
    }

    /** Loads again with the listener of the last load. */
    public void loadAd() {
        final boolean fail = AudienceNetworkAds.takeFailNextLoad();
        AudienceNetworkAds.post(() -> {
            if (listener == null) return;
            if (fail) {
                listener.onError(this, AdError.noFill());
                return;
            }
            loaded = true;
            invalidated = false;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) return false;
        invalidated = true;
        AudienceNetworkAds.post(() -> {
            if (listener == null) return;
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
    }
}
