package app.ads2;

import android.view.ViewGroup;

import ads.AdListener;
import adresults.AdResult;

/**
 * Most calls report through an AdResult rather than a plain value.
 */
public interface AdUnit {
    void setListener(AdListener listener);

    void load();

    AdResult show();

    AdResult isReady();

    AdResult isValid();

    AdResult renderInto(ViewGroup container);
}
