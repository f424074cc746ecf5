// Stand-in for the PubMatic OpenWrap SDK under the obfuscated names the adapter uses: an interstitial.
// C() loads at once (on the main looper; listener g on success, d with 1002 when a test set
// OpenWrapSDK.failNextLoad), z() tells whether it is ready, I() shows it (f opened, then b closed; e when not
// ready), r() destroys it, H(listener) sets the listener a.
package com.pubmatic.sdk.openwrap.a;

import android.content.Context;

import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.f_2;

public class b {
    private final String publisherId;
    private final int profileId;
    private final String adUnitId;
    private a listener;
    private boolean ready;
    private boolean destroyed;

    public b(Context context, String publisherId, int profileId, String adUnitId) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
    }

    /** The interstitial's listener: a clicked, b closed, c expired, d failed to load, e failed to show,
     *  f opened, g received, h leaving the app. */
    public abstract static class a {
        public void a(b ad) {
        }

        public void b(b ad) {
        }

        public void c(b ad) {
        }

        public void d(b ad, f_2 error) {
        }

        public void e(b ad, f_2 error) {
        }

        public void f(b ad) {
        }

        public void g(b ad) {
        }

        public void h(b ad) {
        }
    }

    public void H(a listener) {
        this.listener = listener;
    }

    public void C() {
        final boolean fail = OpenWrapSDK.takeFailNextLoad();
        OpenWrapSDK.post(() -> {
            if (destroyed || listener == null) return;
            if (fail) {
                listener.d(this, new f_2(1002, "No ads available"));
                return;
            }
            ready = true;
            listener.g(this);
        });
    }

    public boolean z() {
        return ready && !destroyed;
    }

    public void I() {
        final boolean wasReady = z();
        ready = false;
        OpenWrapSDK.post(() -> {
            if (listener == null) return;
            if (!wasReady) {
                listener.e(this, new f_2(2001, "Ad is not ready"));
                return;
            }
            listener.f(this);
            listener.b(this);
        });
    }

    public void r() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
