// Stand-in for the Vungle SDK (warren): no network; init succeeds at once and a placement loads at once (on
// the main looper). A test sets failNextLoad to make the next load fail (no serve). Playing a loaded
// placement reports start, viewed, rewarded, then end; playing one that is not loaded reports an error.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    /** Set only by a test: the next Vungle load reports a failure (no serve). */
    public static boolean failNextLoad;

    private static boolean initialized;
    private static Consent consent;
    private static String consentMessageVersion;
    private static Consent ccpaStatus;
    private static final Set<String> loadedPlacements = new HashSet<>();

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        post(() -> {
            initialized = true;
            if (callback != null) callback.onSuccess();
        });
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        final boolean fail;
        synchronized (Vungle.class) {
            fail = failNextLoad;
            failNextLoad = false;
        }
        post(() -> {
            if (fail) {
                if (callback != null) callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                return;
            }
            loadedPlacements.add(placementId);
            if (callback != null) callback.onAdLoad(placementId);
        });
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean loaded = loadedPlacements.remove(placementId);
        post(() -> {
            if (callback == null) return;
            if (!loaded) {
                callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
