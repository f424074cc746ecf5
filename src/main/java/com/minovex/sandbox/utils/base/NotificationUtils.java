/*
 * Gives access to the unread-notification flag, which lives in AppUtils and is only read here.
 */
package com.minovex.sandbox.utils.base;

/**
 * Notification state of the app.
 */
public class NotificationUtils {

    /**
     * Whether a notification of the app was showing when the app last came to the foreground;
     * see AppUtils.onAppForeground.
     */
    public static boolean hasUnreadNotification() {
        return AppUtils.hasUnreadNotification();
    }
}
