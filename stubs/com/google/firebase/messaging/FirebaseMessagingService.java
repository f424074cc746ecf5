// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no FCM connection; a message that a
// test gives, or a token issued at the start or at a test's refresh, is handed to the app's service
// declared for MESSAGING_EVENT.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands the message, as FCM would, to the app's messaging service that handles messages. */
    public static void deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService service = create(context, "onMessageReceived", RemoteMessage.class);
        // Runs on the caller's thread, where FCM calls onMessageReceived on a background thread.
        service.onMessageReceived(message);
        service.onDestroy();
    }

    /** Issues a new registration token and hands it to the app's messaging service that handles tokens. */
    public static void refreshToken(Context context) {
        String token = FirebaseInstanceId.getInstance().issueToken();
        FirebaseMessagingService service = create(context, "onNewToken", String.class);
        service.onNewToken(token);
        service.onDestroy();
    }

    /**
     * Creates the app's service that the manifest declares for MESSAGING_EVENT; where several are
     * declared, the first whose class overrides the event's callback.
     */
    private static FirebaseMessagingService create(Context context, String callback, Class<?> parameter) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                Class<?> type = Class.forName(info.serviceInfo.name);
                if (type.getMethod(callback, parameter).getDeclaringClass() != FirebaseMessagingService.class) {
                    FirebaseMessagingService service = (FirebaseMessagingService) type.getDeclaredConstructor().newInstance();
                    service.attachBaseContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                    service.onCreate();
                    return service;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + info.serviceInfo.name, e);
            }
        }
        throw new IllegalStateException("no service declares " + MESSAGING_EVENT + " with " + callback);
    }
}
