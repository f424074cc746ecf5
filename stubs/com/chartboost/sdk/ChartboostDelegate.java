// Stand-in for the Chartboost SDK: the delegate Chartboost reports start-up, caching and showing to.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didInitialize() {
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didDismissRewardedVideo(String location) {
    }
}
