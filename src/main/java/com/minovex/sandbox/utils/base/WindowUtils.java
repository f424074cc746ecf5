/*
 * Puts a window into sticky immersive full screen by setting system UI visibility flags on its
 * decor view.
 */
package com.minovex.sandbox.utils.base;

import android.view.View;
import android.view.Window;

/**
 * Window flags.
 */
public class WindowUtils {

    /**
     * Hides the status and navigation bars; they come back for a while on a swipe from the edge.
     */
    public static void setImmersiveMode(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags let the content draw behind the bars, so the layout keeps its size when
        // the bars appear or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
