// Stand-in for the PubMatic OpenWrap SDK under the obfuscated names the adapter uses: a banner view.
// L(...) sets it up, W(listener) sets the listener a, P() loads at once (on the main looper; listener e on
// success with a plain empty view as creative, c with 1002 when a test set OpenWrapSDK.failNextLoad),
// B() destroys it.
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.b;
import com.pubmatic.sdk.common.f_2;

public class POBBannerView extends FrameLayout {
    private String publisherId;
    private int profileId;
    private String adUnitId;
    private b[] sizes;
    private a listener;
    private boolean destroyed;

    public POBBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The banner's listener: a clicked, b closed, c failed, d opened, e received, f leaving the app. */
    public abstract static class a {
        public void a(POBBannerView view) {
        }

        public void b(POBBannerView view) {
        }

        public void c(POBBannerView view, f_2 error) {
        }

        public void d(POBBannerView view) {
        }

        public void e(POBBannerView view) {
        }

        public void f(POBBannerView view) {
        }
    }

    public void L(String publisherId, int profileId, String adUnitId, b... sizes) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
        this.sizes = sizes;
    }

    public void W(a listener) {
        this.listener = listener;
    }

    public void P() {
        final boolean fail = OpenWrapSDK.takeFailNextLoad();
        OpenWrapSDK.post(() -> {
            if (destroyed || listener == null) return;
            if (fail) {
                listener.c(this, new f_2(1002, "No ads available"));
                return;
            }
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.e(this);
        });
    }

    public void B() {
        destroyed = true;
        removeAllViews();
    }
}
