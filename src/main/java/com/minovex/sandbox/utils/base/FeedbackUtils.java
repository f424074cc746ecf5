/*
 * Builds a feedback mail intent from the app's identity and device facts and hands it to the
 * system; the app itself sends nothing.
 */
package com.minovex.sandbox.utils.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.minovex.sandbox.App;

/**
 * Contact from the settings screen.
 */
public class FeedbackUtils {

    /**
     * Opens a mail draft whose subject names the app and version and whose body lists the device;
     * the user picks the mail app and the recipient.
     */
    public static void sendFeedback(Context context) {
        if (context == null) {
            return;
        }
        String subject = "Feedback " + App.getAppPackageName() + " " + App.getAppVersionName()
                + " (" + App.getAppVersionCode() + ")";
        // The body opens with blank lines so the user types above the separator; the screen size
        // is taken in the current orientation.
        String body = "\n\n\n----\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nScreen: " + DisplayUtils.getScreenWidth(context) + "x" + DisplayUtils.getScreenHeight(context);
        // A bare mailto: uri with ACTION_SENDTO limits the choice to apps that handle mail and
        // leaves the recipient empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // As in ContextUtils.openLink, a non-Activity context needs a new task to start an
        // activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
