/*
 * Single-method listener, so a lambda can implement it.
 */
package preview;

import android.graphics.Rect;

/**
 * Told after each draw of a zoomable picture which part of it, in bitmap pixels, is on screen.
 */
public interface PreviewCallback {
    void onDrawn(Rect visibleRect);
}
