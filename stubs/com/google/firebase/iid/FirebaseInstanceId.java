// Stand-in for Firebase Instance ID: issues the app's registration token, a random id kept in the
// app's preferences, so that a later start finds it. FirebaseInitProvider attaches it at the app's
// start; getToken() is null until a token was issued.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile Context context;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void attach(Context context) {
        this.context = context;
    }

    public String getToken() {
        // Unlike Firebase, which starts getting a token when none is stored, this only reads the
        // stored one.
        return context == null ? null : preferences().getString("token", null);
    }

    /** Makes a new token and keeps it in place of the old one. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        preferences().edit().putString("token", token).commit();
        return token;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }
}
