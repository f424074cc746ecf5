// Stand-in for the AppLovin SDK: settings are only kept.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private List<String> initializationAdUnitIds = new ArrayList<>();
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();
    private boolean verboseLogging;
    private boolean locationCollectionEnabled = true;
    private boolean muted;

    /**
     * The context is ignored, and values are visible only through toString, since this stub has no
     * getters such as AppLovin's isMuted() or isVerboseLoggingEnabled().
     */
    public AppLovinSdkSettings(Context context) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setInitializationAdUnitIds(List<String> adUnitIds) {
        initializationAdUnitIds = new ArrayList<>(adUnitIds);
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = new ArrayList<>(ids);
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setLocationCollectionEnabled(boolean enabled) {
        this.locationCollectionEnabled = enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        return "AppLovinSdkSettings{verboseLogging=" + verboseLogging + ", muted=" + muted
                + ", locationCollectionEnabled=" + locationCollectionEnabled
                + ", extraParameters=" + extraParameters
                + ", initializationAdUnitIds=" + initializationAdUnitIds
                + ", testDeviceAdvertisingIds=" + testDeviceAdvertisingIds + "}";
    }
}
