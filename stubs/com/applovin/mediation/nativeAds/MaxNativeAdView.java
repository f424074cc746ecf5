// Stand-in for the AppLovin MAX SDK: inflates the binder's layout; a loaded native ad has no assets to
// put into it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }
}
