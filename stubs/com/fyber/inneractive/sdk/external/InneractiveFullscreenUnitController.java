// Stand-in for the Fyber Marketplace SDK: showing a filled full-screen ad reports the impression, the video
// played through (when a video content controller was added), then dismissed, on the main looper.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener listener;
    private InneractiveFullscreenVideoContentController videoController;

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        this.videoController = controller;
    }

    public void show(Activity activity) {
        final InneractiveAdSpot adSpot = spot;
        final boolean ready = adSpot != null && adSpot.isReady();
        if (ready) adSpot.consume();
        InneractiveAdManager.post(() -> {
            if (!ready) {
                if (listener != null) listener.onAdEnteredErrorState(adSpot, new AdDisplayError("Ad spot is not ready"));
                return;
            }
            if (listener != null) listener.onAdImpression(adSpot);
            if (videoController != null && videoController.listener != null) {
                videoController.listener.onCompleted();
            }
            if (listener != null) listener.onAdDismissed(adSpot);
        });
    }
}
