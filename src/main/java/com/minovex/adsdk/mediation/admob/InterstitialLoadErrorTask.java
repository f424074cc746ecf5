/*
 * A runnable posted to the main looper that reports one interstitial load failure through
 * notifyLoadError, for the callback's ad unit and request.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.LoadAdError;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.MediationAdapter;

class InterstitialLoadErrorTask implements Runnable {
    final InterstitialLoadCallback callback;
    final LoadAdError error;

    InterstitialLoadErrorTask(InterstitialLoadCallback callback, LoadAdError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        DebugLogger.isEnabled();
        // Everything the report needs is read from the callback when the task runs; the task
        // itself keeps only the error.
        MediationAdapter adapter = callback.adapter;
        adapter.notifyLoadError(callback.adUnitId, adapter.getAdRequestId(callback.request), androidx.constraintlayout.motion.widget.a.z(error));
    }
}
