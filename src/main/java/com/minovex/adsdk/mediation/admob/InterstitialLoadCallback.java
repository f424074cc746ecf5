/*
 * Receives the interstitial load result for one request. On success it reports the InterstitialAd
 * to the adapter directly. On failure it posts InterstitialLoadErrorTask to the adapter's
 * main-thread handler, so the error is reported on the main looper.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.DebugLogger;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final AdmobAdapter adapter;
    final String adUnitId;
    /**
     * Package-private so that InterstitialLoadErrorTask can read the adapter, ad unit and request
     * when it runs.
     */
    final AdLoadRequest request;

    InterstitialLoadCallback(AdmobAdapter adapter, String adUnitId, AdLoadRequest request) {
        this.adapter = adapter;
        this.adUnitId = adUnitId;
        this.request = request;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        if (DebugLogger.isEnabled()) {
            loadAdError.getMessage();
        }
        // report the failure on the main thread
        adapter.mainHandler.post(new InterstitialLoadErrorTask(this, loadAdError));
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);

        if (DebugLogger.isEnabled()) {
            ResponseInfo info = interstitialAd.getResponseInfo();
            if (info != null) {
                info.getMediationAdapterClassName();
            }
        }
        // The InterstitialAd is handed on as the ad object, and doShowInterstitialAd later checks
        // for exactly that type.
        adapter.notifyLoadSuccess(adUnitId, adapter.getAdRequestId(request), interstitialAd);
    }
}
