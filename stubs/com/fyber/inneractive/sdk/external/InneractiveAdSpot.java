// Stand-in for the Fyber Marketplace SDK: a request fills at once (on the main looper); it fails with
// NO_FILL when a test set InneractiveAdManager.failNextLoad. The first unit controller added is the one
// selected to show the ad.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    public void addUnitController(InneractiveUnitController controller) {
        if (unitController == null) {
            unitController = controller;
            controller.spot = this;
        }
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        final boolean fail = InneractiveAdManager.takeFailNextLoad();
        InneractiveAdManager.post(() -> {
            if (destroyed || requestListener == null) return;
            if (fail) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
                return;
            }
            ready = true;
            requestListener.onInneractiveSuccessfulAdRequest(this);
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** A full-screen ad is used up once shown. */
    void consume() {
        ready = false;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
