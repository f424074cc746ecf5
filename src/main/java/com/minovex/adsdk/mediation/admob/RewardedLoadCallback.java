/*
 * Receives the rewarded load result for one request. On success it reports the RewardedAd to the
 * adapter directly. On failure it posts RewardedLoadErrorTask to the adapter's main-thread
 * handler, so the error is reported on the main looper.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.DebugLogger;

class RewardedLoadCallback extends RewardedAdLoadCallback {
    final AdmobAdapter adapter;
    final String adUnitId;
    /**
     * Package-private so that RewardedLoadErrorTask can read the adapter, ad unit and request.
     */
    final AdLoadRequest request;

    RewardedLoadCallback(AdmobAdapter adapter, String adUnitId, AdLoadRequest request) {
        this.adapter = adapter;
        this.adUnitId = adUnitId;
        this.request = request;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        DebugLogger.isEnabled();
        // report the failure on the main thread
        adapter.mainHandler.post(new RewardedLoadErrorTask(this, loadAdError));
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);
        // The RewardedAd becomes the ad object that doShowRewardedVideoAd later type-checks and
        // shows.
        adapter.notifyLoadSuccess(adUnitId, adapter.getAdRequestId(request), rewardedAd);
    }
}
