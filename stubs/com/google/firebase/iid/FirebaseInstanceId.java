// Stand-in for Firebase Instance ID: holds the registration token that FirebaseMessagingService.refreshToken
// was given; no token before that (getToken() is null, as before the first registration).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
