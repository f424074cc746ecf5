/*
 * Instances come only from Builder.with, which fixes the anchor view and message resource;
 * optional builder calls add the action, duration, granted listener and Snackbar callback, and
 * build copies them into final fields that the two Dexter callbacks then read.
 */
package com.minovex.sandbox.permission;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

/**
 * Dexter listener that shows a Snackbar when the permission is denied, with a button that runs the
 * given action (opening the settings), and tells a listener when the permission is granted.
 */
public class SnackbarOnDeniedPermissionListener extends BasePermissionListener {

    public interface OnPermissionGrantedListener {
        void onPermissionGranted(PermissionGrantedResponse response);
    }

    private final View view;
    private final int textResId;
    private final String buttonText;
    private final Runnable buttonAction;
    private final int duration;
    private final OnPermissionGrantedListener grantedListener;
    private final Snackbar.Callback callback;

    /**
     * Values are copied, so changing the builder after build does not affect this listener.
     */
    private SnackbarOnDeniedPermissionListener(Builder builder) {
        view = builder.view;
        textResId = builder.textResId;
        buttonText = builder.buttonText;
        buttonAction = builder.buttonAction;
        duration = builder.duration;
        grantedListener = builder.grantedListener;
        callback = builder.callback;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        // Without a listener, a grant is simply ignored.
        if (grantedListener != null) {
            grantedListener.onPermissionGranted(response);
        }
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // A fresh Snackbar is made for every denial; make throws if the view has no suitable
        // parent layout, so the view must be attached.
        Snackbar snackbar = Snackbar.make(view, textResId, duration);
        // The button needs both text and action; passing null for either to withOpenSettingsButton
        // shows the bar without a button.
        if (buttonText != null && buttonAction != null) {
            snackbar.setAction(buttonText, v -> buttonAction.run());
        }
        if (callback != null) {
            // The same callback is added to each new Snackbar, so one Callback instance may
            // observe several bars.
            snackbar.addCallback(callback);
        }
        snackbar.show();
    }

    public static class Builder {
        private final View view;
        private final int textResId;
        private String buttonText;
        private Runnable buttonAction;
        /**
         * Defaults to LENGTH_LONG; withDuration may also pass LENGTH_SHORT, LENGTH_INDEFINITE or a
         * positive millisecond count.
         */
        private int duration = Snackbar.LENGTH_LONG;
        private OnPermissionGrantedListener grantedListener;
        private Snackbar.Callback callback;

        /**
         * Private, so with is the only entry point.
         */
        private Builder(View view, int textResId) {
            this.view = view;
            this.textResId = textResId;
        }

        public static Builder with(View view, int textResId) {
            return new Builder(view, textResId);
        }

        public Builder withOpenSettingsButton(String text, Runnable action) {
            buttonText = text;
            buttonAction = action;
            return this;
        }

        public Builder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder withOnPermissionGrantedListener(OnPermissionGrantedListener listener) {
            grantedListener = listener;
            return this;
        }

        public Builder withCallback(Snackbar.Callback callback) {
            this.callback = callback;
            return this;
        }

        public SnackbarOnDeniedPermissionListener build() {
            return new SnackbarOnDeniedPermissionListener(this);
        }
    }
}
