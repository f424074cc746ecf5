/*
 * Central analytics entry point. The public log methods hand work to a single-thread executor, so
 * events are built and sent off the caller's thread, one at a time, in submission order.
 * logEventAsync drops every event except dlg_policy while PrivacyHelper.isPolicyRequired() and the
 * key_show_privacy_policy preference (default true) are both true. sendEventInternal then applies
 * EventFilter, adds the optional key/value pair and sends through EventTracker. Key-value events
 * take a separate path to EventParams.KEY_VALUE_TARGET.
 */
package app.core2;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.sandbox.utils.base.PreferenceUtils;

import tracker.EventTracker;
import tracker.EventParams;
import text.EventFilter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventLogger {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void logEvent(String eventName, String paramKey) {
        // Passing "none" as the value means the key is always present in the bundle.
        logEventWithParams(eventName, paramKey, "none");
    }

    private static void sendEventInternal(String eventName, Bundle bundle,
                                          String paramKey, String paramValue) {
        try {
            if (EventFilter.isFiltered(eventName)) {
                return;
            }
            // A key is added only when non-empty, and a null value becomes "". With no key and no
            // bundle, setParams receives null. Exceptions are printed, so a failure affects only
            // this event.
            if (!TextUtils.isEmpty(paramKey)) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                if (paramValue == null) {
                    paramValue = "";
                }
                bundle.putString(paramKey, paramValue);
            }
            new EventTracker.AnalyzeTask(eventName).setParams(bundle).build().send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendKeyValueEvent(String paramKey, String paramValue, String eventName) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(paramKey)) {
            if (paramValue == null) {
                paramValue = "";
            }
            bundle.putString(paramKey, paramValue);
        }
        new EventTracker.AnalyzeTask(eventName).setParams(bundle).setTarget(EventParams.KEY_VALUE_TARGET).build().send();
    }

    public static void logSimpleEvent(String eventName) {
        logEventWithParams(eventName, null, null);
    }

    public static void logEventWithBundle(String eventName, Bundle bundle) {
        logEventAsync(eventName, null, null, bundle);
    }

    public static void logEventWithParams(String eventName, String paramKey, String paramValue) {
        logEventAsync(eventName, paramKey, paramValue, null);
    }

    public static void logEventAsync(String eventName, String paramKey, String paramValue, Bundle bundle) {
        // Both conditions must hold to drop the event; once either is false, everything is queued.
        if (PrivacyHelper.isPolicyRequired() && !"dlg_policy".equals(eventName) &&
                PreferenceUtils.getBoolean2("key_show_privacy_policy", true)) {
            return;
        }
        executor.submit(() -> sendEventInternal(eventName, bundle, paramKey, paramValue));
    }

    public static void logKeyValueEventAsync(String eventName, String paramKey, String paramValue) {
        // This path skips both the privacy check in logEventAsync and the EventFilter check. It
        // always sends a bundle, which is empty when paramKey is empty.
        executor.submit(() -> sendKeyValueEvent(paramKey, paramValue, eventName));
    }

}
