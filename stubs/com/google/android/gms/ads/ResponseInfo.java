// Stand-in for Google Mobile Ads: no mediation adapter serves the stand-in's ads.
package com.google.android.gms.ads;

public class ResponseInfo {
    private ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}
