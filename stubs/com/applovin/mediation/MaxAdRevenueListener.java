// Stand-in for the AppLovin MAX SDK: called once per impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
