/*
 * Cross-fades from the view's current drawable to the new one with a TransitionDrawable. When
 * there is nothing to fade from, it hands the work to a wrapped transition. It returns true only
 * when it has set the TransitionDrawable on the adapter itself.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class DrawableCrossFadeTransition<T extends Drawable> implements Transition<T> {
    private final Transition<T> wrappedTransition;
    private final int duration;
    public DrawableCrossFadeTransition(Transition<T> transition, int duration) {
        wrappedTransition = transition;
        this.duration = duration;
    }

    @Override
    public boolean transition(T current, ViewAdapter adapter) {
        Drawable previous = adapter.getCurrentDrawable();
        // A null current drawable is the signal that there is nothing to fade from.
        if (previous != null) {
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                    previous,
                    current
            });
            // With cross-fade enabled the old drawable fades out while the new one fades in,
            // instead of the new one being drawn over an old one that stays opaque.
            drawable.setCrossFadeEnabled(true);
            drawable.startTransition(duration);
            adapter.setDrawable(drawable);
            return true;
        } else {
            // No previous drawable to fade from: fall back to the wrapped transition.
            wrappedTransition.transition(current, adapter);
            // The wrapped transition's own result is ignored; this branch always returns false.
            return false;
        }
    }
}
