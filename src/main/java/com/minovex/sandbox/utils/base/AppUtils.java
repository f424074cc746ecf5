/*
 * Keeps one volatile flag, set from the notification manager on foreground and cleared on
 * background, so reads from any thread see the last write. Separately, it builds notifications
 * that carry a badge count.
 */
package com.minovex.sandbox.utils.base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * App-wide foreground state and the launcher badge.
 */
public class AppUtils {
    /**
     * Whether a notification of the app was still showing when the app last came to the
     * foreground. Recorded before App cancels its notification, cleared on going to background.
     */
    private static volatile boolean unreadNotification;

    public static void onAppForeground(Application application) {
        // Any active notification of the app sets the flag; getActiveNotifications reports only
        // this app's own notifications.
        unreadNotification = hasActiveNotification(application);
    }

    public static void onAppBackground() {
        unreadNotification = false;
    }

    public static boolean hasUnreadNotification() {
        return unreadNotification;
    }

    private static boolean hasActiveNotification(Context context) {
        if (context == null) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            StatusBarNotification[] active = manager.getActiveNotifications();
            return active != null && active.length > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Builds the notification with count as its number, which launchers show on the icon badge.
     * MIUI reads the count from its own extraNotification field, set here when present.
     */
    public static Notification buildBadgeNotification(int count, Context context, NotificationCompat.Builder builder) {
        builder.setNumber(count);
        Notification notification = builder.build();
        // The count is set both on the builder and on the built object, so a launcher reading
        // either field sees it.
        notification.number = count;
        try {
            // A missing field, refused access or a missing method all land in the catch, which
            // leaves an ordinary notification.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extra = field.get(notification);
            if (extra != null) {
                Method method = extra.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extra, count);
            }
        } catch (Exception ignored) {
            // not MIUI
        }
        return notification;
    }
}
