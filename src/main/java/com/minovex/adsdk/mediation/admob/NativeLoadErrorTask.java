/*
 * A runnable posted to the main looper that reports one native load failure through
 * notifyLoadError, for the listener's ad unit and request.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.LoadAdError;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.MediationAdapter;

class NativeLoadErrorTask implements Runnable {
    final NativeAdListener2 listener;
    final LoadAdError error;

    NativeLoadErrorTask(NativeAdListener2 listener, LoadAdError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        DebugLogger.isEnabled();
        // The ad unit and request come from the listener, which holds them for the lifetime of the
        // load.
        MediationAdapter adapter = listener.adapter;
        adapter.notifyLoadError(listener.adUnitId, adapter.getAdRequestId(listener.request), androidx.constraintlayout.motion.widget.a.z(error));
    }
}
