// Stand-in for the Fyber Marketplace SDK.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener {
    void onAdDismissed(InneractiveAdSpot adSpot);

    void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);

    void onAdClicked(InneractiveAdSpot adSpot);

    void onAdImpression(InneractiveAdSpot adSpot);

    void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error);
}
