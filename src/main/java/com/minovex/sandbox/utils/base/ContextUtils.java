/*
 * Guards and helpers for Android contexts: lifecycle checks that tell whether a fragment or
 * activity can still show UI, a lookup from a view to its activity, intents for links, a progress
 * dialog, a shared random source and reflective cleanup of input-method references. Several
 * methods are thin aliases (isAlive to isFragmentActive, openUri to openLink, showDialog to
 * showProgressDialog), so a change to the main method changes all of them. Most entry points
 * return early on a null context, view or activity instead of throwing.
 */
package com.minovex.sandbox.utils.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

import rewarddialog.ProgressDialog;

/**
 * Helpers around contexts, activities and fragments.
 */
public class ContextUtils {
    /**
     * One shared instance serves all callers; java.util.Random can be used from several threads at
     * once.
     */
    private static final Random RANDOM = new Random();

    /**
     * True while the fragment is added, not being removed, and its activity is neither finishing
     * nor destroyed. False for null.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
            return false;
        }
        // Even an added fragment can belong to an activity that is finishing, so the activity is
        // checked as well.
        Activity activity = fragment.getActivity();
        return isAlive(activity);
    }

    public static boolean isAlive(Fragment fragment) {
        return isFragmentActive(fragment);
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Walks the view's context wrappers up to the activity; null when the view is not in one.
     */
    public static Activity getActivityFromView(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // The loop unwraps one wrapper layer at a time and stops at the first Activity; a view
        // whose context chain ends at a non-wrapper base without passing an Activity yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // The mask keeps only the size bits of screenLayout, whose values run small 1, normal 2,
        // large 3, xlarge 4 and undefined 0, so the >= test counts large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Opens the link in whatever app handles it; does nothing when none does.
     */
    public static void openLink(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so application or service contexts get the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void openUri(Context context, String uri) {
        openLink(context, uri);
    }

    /**
     * A content uri for a file of the app, served by the "&lt;package&gt;.fileprovider" provider.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // file; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Shows a progress dialog that the back key cannot close; the caller dismisses it.
     */
    public static Dialog showProgressDialog(Activity activity) {
        // The dialog is built even for a dead activity and then returned unshown, so callers
        // always get a non-null dialog they can dismiss.
        Dialog dialog = new ProgressDialog(activity);
        if (isAlive(activity)) {
            dialog.show();
        }
        return dialog;
    }

    public static Dialog showDialog(Activity activity) {
        return showProgressDialog(activity);
    }

    /**
     * A random int from 0 (inclusive) to bound (exclusive).
     */
    public static int randomInt(int bound) {
        // bound must be positive; nextInt throws IllegalArgumentException for zero or less.
        return RANDOM.nextInt(bound);
    }

    /**
     * Drops the views of this activity that InputMethodManager still holds, so the activity can
     * be collected after it is destroyed.
     */
    public static void clearInputMethodViews(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each of these hidden fields can hold a view, and through it an activity; only views
        // whose context is this exact activity are cleared, so another activity's views stay.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                // Reflection over hidden fields can fail because the field is absent or because
                // access is refused; the Throwable catch covers both and moves on to the next
                // name.
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field is not there on this Android version
            }
        }
    }
}
