/*
 * Fans ad events out across the process: code registers Listener objects on the single instance,
 * and each dispatch call invokes every listener in registration order on the caller's thread.
 */
package event;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes ad unit fills and paid impressions on to whoever listens inside the app.
 */
public final class AdEventDispatcher {

    public interface Listener {
        void onImpression(String adUnitId, Bundle extras);

        void onLoaded(String adUnitId);
    }

    private static final AdEventDispatcher INSTANCE = new AdEventDispatcher();
    /**
     * Copy-on-write, so a listener can be added during a dispatch loop; that loop keeps its
     * snapshot, and the new listener only hears later events.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static AdEventDispatcher getInstance() {
        return INSTANCE;
    }

    private AdEventDispatcher() {
    }

    /**
     * There is no removal, and a listener added twice hears each event twice.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void dispatchImpression(String adUnitId, Bundle extras) {
        for (Listener listener : listeners) {
            listener.onImpression(adUnitId, extras);
        }
    }

    public void dispatchLoaded(String adUnitId) {
        for (Listener listener : listeners) {
            listener.onLoaded(adUnitId);
        }
    }
}
