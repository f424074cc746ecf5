package app.ads2;

import android.view.ViewGroup;

import ads.AdListener;

/**
 * The strategy of one placement. show, isReady, isValid and renderInto give the configured ad unit
 * involved, or null.
 */
public interface AdUnit {
    void setListener(AdListener listener);

    void load();

    ad.stats.AdUnit show();

    ad.stats.AdUnit isReady();

    ad.stats.AdUnit isValid();

    ad.stats.AdUnit renderInto(ViewGroup container);
}
