// Stand-in for the AppLovin SDK: a rewarded ad that preloads at once (on the main looper; 204 when a test
// set AppLovinSdk.failNextLoad). Shown, it reports displayed, playback began, playback ended fully
// watched, reward verified, then hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final boolean fail = AppLovinSdk.takeFailNextLoad();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                if (listener != null) listener.failedToReceiveAd(204);
                return;
            }
            ad = new AppLovinAd() {
            };
            if (listener != null) listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown == null) {
                // nothing was preloaded: nothing shows, the ad closes at once without a reward
                if (displayListener != null) displayListener.adHidden(null);
                return;
            }
            if (displayListener != null) displayListener.adDisplayed(shown);
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(shown);
                playbackListener.videoPlaybackEnded(shown, 100d, true);
            }
            if (rewardListener != null) rewardListener.userRewardVerified(shown, new HashMap<>());
            if (displayListener != null) displayListener.adHidden(shown);
        });
    }
}
