// Stand-in for the AppLovin MAX SDK: one instance per ad unit; see MaxFullscreenAd. Shown, the video
// starts, completes and the user is rewarded before the ad is hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        show();
    }

    @Override
    void onShown(MaxAd ad) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        // Started, completed and rewarded fire back to back with no playback, so every shown ad
        // pays its reward; the real SDK waits for the video.
        rewardedListener.onRewardedVideoStarted(ad);
        rewardedListener.onRewardedVideoCompleted(ad);
        rewardedListener.onUserRewarded(ad, new MaxReward());
    }
}
