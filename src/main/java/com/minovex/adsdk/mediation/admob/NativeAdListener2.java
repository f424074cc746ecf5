/*
 * Handles the AdLoader events for one native request apart from success. onAdLoaded reports
 * nothing, because the inline listener in doLoadNativeAd already delivers the NativeAd. Clicks,
 * closes and impressions are reported to the adapter. A failure is posted to the main thread
 * through NativeLoadErrorTask.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.DebugLogger;

class NativeAdListener2 extends AdListener {
    final AdmobAdapter adapter;
    final String adUnitId;
    final AdLoadRequest request;

    NativeAdListener2(AdmobAdapter adapter, String adUnitId, AdLoadRequest request) {
        this.adapter = adapter;
        this.adUnitId = adUnitId;
        this.request = request;
    }

    /**
     * Unlike banners, native clicks are reported from onAdClicked, and onAdOpened stays silent, so
     * each click is counted once.
     */
    @Override
    public void onAdClicked() {
        super.onAdClicked();
        DebugLogger.isEnabled();
        adapter.notifyAdClick(adUnitId, adapter.getAdRequestId(request));
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        DebugLogger.isEnabled();
        adapter.notifyAdClose(adUnitId, adapter.getAdRequestId(request));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        if (DebugLogger.isEnabled()) {
            loadAdError.getMessage();
        }
        // report the failure on the main thread
        adapter.mainHandler.post(new NativeLoadErrorTask(this, loadAdError));
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        DebugLogger.isEnabled();
        adapter.notifyAdShowReceived(adUnitId, adapter.getAdRequestId(request), true);
    }

    /**
     * Reporting success here as well would report the native ad twice, and this callback has no
     * NativeAd to pass on.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        DebugLogger.isEnabled();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        DebugLogger.isEnabled();
    }
}
