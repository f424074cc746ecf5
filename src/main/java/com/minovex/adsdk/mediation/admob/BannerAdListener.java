/*
 * Maps one banner AdView's lifecycle onto the adapter's reports. onAdLoaded reports success with
 * the AdView, onAdImpression reports a confirmed show, and onAdOpened reports the click. A failure
 * is posted to the main thread through BannerLoadErrorTask. onAdClicked and onAdClosed report
 * nothing.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.DebugLogger;

class BannerAdListener extends AdListener {
    final AdmobAdapter adapter;
    final String adUnitId;
    final AdLoadRequest request;
    /**
     * Kept because AdListener.onAdLoaded has no parameter, and the loaded banner must still reach
     * notifyLoadSuccess.
     */
    final AdView adView;

    BannerAdListener(AdmobAdapter adapter, String adUnitId, AdLoadRequest request, AdView adView) {
        this.adapter = adapter;
        this.adUnitId = adUnitId;
        this.request = request;
        this.adView = adView;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        DebugLogger.isEnabled();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        DebugLogger.isEnabled();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        DebugLogger.isEnabled();
        // report the failure on the main thread
        adapter.mainHandler.post(new BannerLoadErrorTask(this, loadAdError));
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        DebugLogger.isEnabled();
        adapter.notifyAdShowReceived(adUnitId, adapter.getAdRequestId(request), true);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        DebugLogger.isEnabled();
        adapter.notifyLoadSuccess(adUnitId, adapter.getAdRequestId(request), adView);
    }

    /**
     * Banner clicks are counted when the ad opens, not in onAdClicked, so each click is reported
     * once.
     */
    @Override
    public void onAdOpened() {
        super.onAdOpened();
        DebugLogger.isEnabled();
        adapter.notifyAdClick(adUnitId, adapter.getAdRequestId(request));
    }
}
