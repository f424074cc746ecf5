/*
 * Keeps a weak per-activity map, guarded by the class lock, of whether a full-screen ad may open.
 * Activities that were never registered, and null, count as allowed. Entries vanish once an
 * activity is garbage collected.
 */
package com.minovex.sandbox.common.ads;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-activity switch that says whether a full-screen ad may open over the activity. Screens turn
 * it off while they set themselves up (or build a WebView) and on again afterwards; AdManager
 * shows no interstitial or rewarded video over an activity whose switch is off.
 */
public final class AdWindowHelper {
    private static final Map<Activity, Boolean> states = new WeakHashMap<>();

    /** Whether screens use the switch (the ANR guard); it is always in use in this app. */
    public static boolean isAnrOptEnabled() {
        return true;
    }

    /**
     * Despite its name, true allows ad windows and false blocks them; a null activity is ignored.
     */
    public static synchronized void setTouchBlocked(Activity activity, boolean allowAdWindow) {
        if (activity != null) {
            states.put(activity, allowAdWindow);
        }
    }

    /** True unless the activity turned its switch off. */
    static synchronized boolean allowsAdWindow(Activity activity) {
        Boolean state = activity != null ? states.get(activity) : null;
        return state == null || state;
    }
}
