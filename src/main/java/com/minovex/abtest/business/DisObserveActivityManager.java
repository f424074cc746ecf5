/*
 * Singleton set of Activity classes that AbLifecycleManager ignores when it decides the app is
 * open. Classes are added at set-up and looked up on each activity creation.
 */
package com.minovex.abtest.business;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Activities whose creation does not count as the app being open for the A/B test SDK (e.g. a
 * splash screen): the remote config is not fetched on their account.
 */
public class DisObserveActivityManager {
    /**
     * A copy-on-write set: each add copies the array, while lookups need no lock.
     */
    private final Set<Class<? extends Activity>> classes = new CopyOnWriteArraySet<>();

    private DisObserveActivityManager() {
    }

    public static DisObserveActivityManager get() {
        return Holder.instance;
    }

    @SafeVarargs
    public final void addDisObserveActivity(Class<? extends Activity>... cls) {
        if (cls != null) {
            for (Class<? extends Activity> c : cls) {
                if (c != null) {
                    classes.add(c);
                }
            }
        }
    }

    public boolean isDisObserve(Activity activity) {
        // Matches the exact class only, so a subclass of an added activity is not excluded.
        return classes.contains(activity.getClass());
    }

    private static final class Holder {
        private static final DisObserveActivityManager instance = new DisObserveActivityManager();
    }
}
