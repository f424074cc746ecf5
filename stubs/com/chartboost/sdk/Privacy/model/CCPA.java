// Stand-in for the Chartboost SDK: a CCPA consent value.
package com.chartboost.sdk.Privacy.model;

public class CCPA {
    public enum CCPA_CONSENT {
        OPT_OUT_SALE, OPT_IN_SALE
    }

    private final CCPA_CONSENT consent;

    public CCPA(CCPA_CONSENT consent) {
        this.consent = consent;
    }
}
