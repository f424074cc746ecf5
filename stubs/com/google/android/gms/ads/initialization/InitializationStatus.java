// Stand-in for Google Mobile Ads: no mediation adapters to report on.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    public InitializationStatus() {
    }

    @Override
    public String toString() {
        return "InitializationStatus{}";
    }
}
