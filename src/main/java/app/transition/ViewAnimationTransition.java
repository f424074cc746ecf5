/*
 * Starts a freshly built Animation on the adapter's view after clearing any running one, and skips
 * a null view. It always returns false, because it never sets a drawable.
 */
package app.transition;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimationTransition<R> implements Transition<R> {
    private final AnimationFactory animationFactory;

    /**
     * build() is called once per transition, so the factory decides whether each run gets a new
     * Animation.
     */
    interface AnimationFactory {
        Animation build();
    }

    ViewAnimationTransition(AnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        View view = adapter.getView();
        if (view != null) {
            view.clearAnimation();
            view.startAnimation(animationFactory.build());
        }

        return false;
    }
}
