// Stand-in for Facebook Audience Network: settings are only kept.
package com.facebook.ads;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Only stores values; Audience Network acts on them.
 */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();
    private static String[] dataProcessingOptions = new String[0];
    private static boolean sdkDebugger;

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void turnOnSDKDebugger(Context context) {
        sdkDebugger = true;
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
