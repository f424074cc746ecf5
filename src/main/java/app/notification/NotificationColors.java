/*
 * Picks a notification's background or text color, with 0 meaning unset. A nonzero color from the
 * notification wins; otherwise the caller's default is returned. For example, a background of 0
 * with a default of 5 gives 5.
 */
package app.notification;

import androidx.annotation.NonNull;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

public final class NotificationColors {
    public static int getColorOrDefault(@NonNull AHNotification notification, int defaultColor) {
        int color = notification.getBackgroundColor();
        // As an ARGB int, 0 is also fully transparent black, so that color can never override the
        // default.
        if (color != 0) {
            defaultColor = color;
        }

        return defaultColor;
    }

    public static int getTextColorOrDefault(@NonNull AHNotification notification, int defaultColor) {
        int color = notification.getTextColor();
        if (color != 0) {
            defaultColor = color;
        }

        return defaultColor;
    }
}
