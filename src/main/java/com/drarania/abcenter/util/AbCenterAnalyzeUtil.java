/*
 * Static helpers that pass analytics data on. sendEvent goes through EventTracker. The two
 * property setters write straight into the analytics pipeline singleton. getEventLog only formats
 * an event as readable text.
 */
package com.drarania.abcenter.util;

import android.os.Bundle;

import com.drarania.learningsanalyze.LearningsAnalyze;
import com.minovex.sandbox.App;

import tracker.EventTracker;

import java.util.TreeSet;

/**
 * How the A/B test centre and the ad SDK reach the app's analytics pipeline.
 */
public class AbCenterAnalyzeUtil {

    private AbCenterAnalyzeUtil() {
    }

    /** Example: "adsdk_core_init: {country=US, mediation=max}", keys sorted. */
    public static String getEventLog(String eventName, Bundle params) {
        // Keys are copied into a TreeSet so the output order is stable between runs; a null Bundle
        // gives "name: {}".
        StringBuilder sb = new StringBuilder().append(eventName).append(": {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        return sb.append('}').toString();
    }

    public static void sendEvent(String eventName, Bundle params) {
        new EventTracker.AnalyzeTask(eventName).setParams(params).build().send();
    }

    /** Sent with every later event; before the application exists the value is dropped. */
    public static void setEventProperty(String key, String value) {
        // The pipeline needs a Context to be created, so the call is skipped while App.application
        // is still null.
        if (App.application != null) {
            LearningsAnalyze.get(App.application).setEventProperty(key, value);
        }
    }

    public static void setUserProperty(String key, String value) {
        // Same rule as setEventProperty: nothing is kept while App.application is null.
        if (App.application != null) {
            LearningsAnalyze.get(App.application).setUserProperty(key, value);
        }
    }
}
