// Stand-in for Google Mobile Ads: marker interface of mediation adapters.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
