// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no FCM connection; a message or a
// new token that a caller (a test or the start) gives is handed to the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Creates the service, as FCM would, and hands it the message. */
    public static void deliver(Context context, Class<? extends FirebaseMessagingService> serviceClass,
                               RemoteMessage message) {
        FirebaseMessagingService service = create(context, serviceClass);
        service.onMessageReceived(message);
        service.onDestroy();
    }

    /** Stores a new registration token and tells the service of it through onNewToken. */
    public static void refreshToken(Context context, Class<? extends FirebaseMessagingService> serviceClass,
                                    String token) {
        FirebaseInstanceId.getInstance().setToken(token);
        FirebaseMessagingService service = create(context, serviceClass);
        service.onNewToken(token);
        service.onDestroy();
    }

    private static FirebaseMessagingService create(Context context, Class<? extends FirebaseMessagingService> serviceClass) {
        FirebaseMessagingService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + serviceClass.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        service.onCreate();
        return service;
    }
}
