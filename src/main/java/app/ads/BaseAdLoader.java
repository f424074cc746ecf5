/*
 * Common load path for ad loaders. load asks requestFactory.b for an AdRequest built from
 * config.a(), gives a non-null callback to the handler and passes the request to the subclass's
 * doLoad. Subclasses must assign handler before load is called, or setLoadCallback fails.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.d_2;

import bd.a_2;
import app.data.b_2;
import app.data.c_2;

public abstract class BaseAdLoader<T> {
    protected Context context;
    protected c_2 config;
    protected a_2 requestFactory;
    protected T ad;
    protected AdLoadHandler handler;
    protected d_2 listenerWrapper;

    public BaseAdLoader(Context context, c_2 item, a_2 requestFactory,
                        d_2 listenerWrapper) {
        this.context = context;
        this.config = item;
        this.requestFactory = requestFactory;
        this.listenerWrapper = listenerWrapper;
    }

    public void load(b_2 callback) {
        AdRequest request = requestFactory.b(config.a());
        // A null callback leaves any callback set earlier on the handler in place.
        if (callback != null) {
            handler.setLoadCallback(callback);
        }
        doLoad(request, callback);
    }

    protected abstract void doLoad(AdRequest request, b_2 callback);

    public void setAd(T ad) {
        this.ad = ad;
    }
}
