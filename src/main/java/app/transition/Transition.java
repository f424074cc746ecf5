/*
 * Applies a loaded value to a view through a ViewAdapter that can read and replace the view's
 * drawable.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface Transition<R> {

    boolean transition(R current, ViewAdapter adapter);

    interface ViewAdapter {
        Drawable getCurrentDrawable();
        void setDrawable(Drawable drawable);
        View getView();
    }
}
