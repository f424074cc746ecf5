// Stand-in for Firebase Analytics: user id and user properties are kept in memory only, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /** A null value removes the property, as in Firebase. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /**
     * Firebase Analytics offers no getter for the user id or user properties; these read back what
     * the setters kept.
     */
    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }
}
