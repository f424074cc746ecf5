// Stand-in for the Fyber Marketplace SDK: binds a filled banner (a plain empty view) into a container and
// reports its impression on the main looper.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener listener;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup container) {
        final InneractiveAdSpot adSpot = spot;
        if (adSpot == null || !adSpot.isReady()) {
            InneractiveAdManager.post(() -> {
                if (listener != null) listener.onAdEnteredErrorState(adSpot, new AdDisplayError("Ad spot is not ready"));
            });
            return;
        }
        container.addView(new View(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        InneractiveAdManager.post(() -> {
            if (listener != null) listener.onAdImpression(adSpot);
        });
    }
}
