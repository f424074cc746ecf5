/*
 * Loads a banner AdView into a RelativeLayout supplied by the caller. The constructor creates the
 * AdView and an AdListenerImpl handler. BaseAdLoader.load builds the request and then calls
 * doLoad, which attaches the view, sets its size and unit id, wires the listener and starts
 * loading. removeAdView detaches the view again.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

import bd.a_2;
import app.data.b_2;
import app.data.c_2;

public class BannerAdLoader extends BaseAdLoader<AdView> {

    private RelativeLayout container;
    private int width, height;
    private AdView adView;

    public BannerAdLoader(Context context, RelativeLayout container, a_2 requestFactory,
                          c_2 item, int adWidth, int adHeight, d_2 listenerWrapper, g_2 eventProvider) {
        super(context, item, requestFactory, listenerWrapper);
        this.container = container;
        this.width = adWidth;
        this.height = adHeight;
        adView = new AdView(this.context);
        // handler must be set here, because BaseAdLoader.load passes the callback to it before
        // doLoad runs.
        handler = new AdListenerImpl(eventProvider, this);
    }

    @Override
    protected void doLoad(AdRequest request, b_2 callback) {
        // With no container nothing is attached and no load starts, so the callback is never
        // reached.
        if (container != null && adView != null) {
            container.addView(adView);
            adView.setAdSize(new AdSize(width, height));
            adView.setAdUnitId(config.b());
            // The cast holds because the constructor always assigns an AdListenerImpl to handler.
            adView.setAdListener(((AdListenerImpl) handler).getAdListener());
            adView.loadAd(request);
        }
    }

    /**
     * This only detaches the view from the container; the AdView and its listener are kept.
     */
    public void removeAdView() {
        if (container != null && adView != null) {
            container.removeView(adView);
        }
    }
}
