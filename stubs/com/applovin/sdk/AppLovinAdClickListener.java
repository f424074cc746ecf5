// Stand-in for the AppLovin SDK.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
