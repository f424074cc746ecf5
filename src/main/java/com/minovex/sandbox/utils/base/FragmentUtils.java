/*
 * Wraps ContextUtils for fragment and view callers and keeps one static loading dialog, so
 * showLoading and hideLoading called from any screen act on the same dialog. The field holds that
 * dialog, and through it its activity, until hideLoading or the next showLoading clears it.
 */
package com.minovex.sandbox.utils.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Fragment state checks and the shared loading dialog. The lifecycle checks are those of
 * ContextUtils.
 */
public class FragmentUtils {
    /**
     * Set only in showLoading and cleared only in hideLoading; null whenever no dialog is showing
     * through this class.
     */
    private static Dialog loadingDialog;

    public static boolean isAlive(Fragment fragment) {
        return ContextUtils.isFragmentActive(fragment);
    }

    public static boolean isActive(Fragment fragment) {
        return ContextUtils.isFragmentActive(fragment);
    }

    public static boolean isFragmentReady(Fragment fragment) {
        return ContextUtils.isFragmentActive(fragment);
    }

    /**
     * Added to an activity; unlike isAlive, a finishing activity still counts.
     */
    public static boolean isAttached(Fragment fragment) {
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null;
    }

    public static Activity getActivity(View view) {
        return ContextUtils.getActivityFromView(view);
    }

    public static Activity findActivity(View view) {
        return ContextUtils.getActivityFromView(view);
    }

    public static void openUrl(Context context, String url) {
        ContextUtils.openLink(context, url);
    }

    public static Uri getUriForFile(Context context, File file) {
        return ContextUtils.getFileUri(context, file);
    }

    /**
     * Shows one progress dialog at a time; a second call replaces the first.
     */
    public static void showLoading(Activity activity) {
        hideLoading();
        // For a dead activity nothing is shown and the field stays null, since hideLoading has
        // just cleared it.
        if (ContextUtils.isAlive(activity)) {
            loadingDialog = ContextUtils.showProgressDialog(activity);
        }
    }

    public static void hideLoading() {
        Dialog dialog = loadingDialog;
        // The field is cleared before dismissing, so it never points at an old dialog, even when
        // dismiss throws.
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
        }
    }
}
