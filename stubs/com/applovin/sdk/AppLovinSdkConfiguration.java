// Stand-in for the AppLovin SDK: there is no server configuration; the country is the device locale's.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{countryCode=" + getCountryCode() + "}";
    }
}
