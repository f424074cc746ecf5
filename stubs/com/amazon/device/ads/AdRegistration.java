// Stand-in for the Amazon Publisher Services (APS) SDK: no network; registration is kept and bid requests
// succeed at once (on the main looper). A test sets failNextLoad to make the next bid request or ad
// fetch fail (no fill).
package com.amazon.device.ads;

import android.content.Context;

/**
 * The setters only store their values; no other code shown here reads them, and getInstance
 * ignores context and keeps the first app key.
 */
public class AdRegistration {
    /** Set only by a test: the next APS bid request or ad fetch reports a failure (no fill). */
    public static boolean failNextLoad;

    private static AdRegistration instance;
    private static boolean testing;
    private static boolean logging;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static ConsentStatus consentStatus;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public enum ConsentStatus {
        EXPLICIT_YES, EXPLICIT_NO, UNKNOWN
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }
}
