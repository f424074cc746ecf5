/*
 * Shared helpers for toasts and titles, inherited by every subclass.
 */
package com.minovex.sandbox.common.ui;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the text as a short toast; empty text shows nothing.
     */
    public void showMessage(String message) {
        // Skipped while finishing, so late callbacks do not toast from a closing screen; null
        // counts as empty.
        if (TextUtils.isEmpty(message) || isFinishing()) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same behaviour as showMessage.
     */
    public void displayMessage(String message) {
        showMessage(message);
    }

    /**
     * Shows the title in the support action bar (the toolbar set with setSupportActionBar).
     */
    public void setToolbarTitle(String title) {
        // Without a support action bar, the text goes to the activity title through setTitle
        // instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }
}
