// Stand-in for the Fyber Marketplace SDK: reports the video of a shown full-screen ad.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;

    public InneractiveFullscreenVideoContentController() {
    }

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
