/*
 * Receives the app open load result for one request. On success it reports the AppOpenAd to the
 * adapter directly. On failure it wraps the error in AppOpenLoadErrorTask and posts that task to
 * the adapter's main-thread handler.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.DebugLogger;

class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    /**
     * Package-private so that AppOpenLoadErrorTask can read the adapter, ad unit and request when
     * it runs later.
     */
    final AdmobAdapter adapter;
    final String adUnitId;
    final AdLoadRequest request;

    AppOpenLoadCallback(AdmobAdapter adapter, String adUnitId, AdLoadRequest request) {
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
        adapter.mainHandler.post(new AppOpenLoadErrorTask(this, loadAdError));
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        super.onAdLoaded(appOpenAd);

        // The AppOpenAd becomes the ad object that doShowAppOpenAd later takes out of the
        // AdResponse.
        adapter.notifyLoadSuccess(adUnitId, adapter.getAdRequestId(request), appOpenAd);
    }
}
