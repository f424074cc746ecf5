/*
 * Base for per-format placements: each subclass names one provider slot, and every public call
 * first resolves the strategy through NetworkSelector, then forwards to it. A listener set before
 * any provider exists is remembered and attached once the strategy is made, so setListener can be
 * called at any time.
 */
package placement;

import android.view.ViewGroup;

import ad.stats.AdUnit;
import ads.AdListener;
import app.ads.mediation.NetworkSelector;
import app.ads2.AdProvider;

/**
 * One placement of the ad config as AdMixer serves it. The strategy behind it comes from the
 * provider of the mediation chosen by the config, and is made on first use once there is one;
 * until then every call does nothing and gives null.
 */
public abstract class AdPlacement {
    protected final String placementId;
    /**
     * Made once and then kept; a later change of provider does not replace it.
     */
    private app.ads2.AdUnit strategy;
    /**
     * Kept so that a listener given before the strategy exists can still be attached when it is
     * created.
     */
    private AdListener listener;

    protected AdPlacement(String placementId) {
        this.placementId = placementId;
    }

    /** The strategy for this placement's format from the provider's slots. */
    protected abstract app.ads2.AdUnit createStrategy(AdProvider provider, String placementId);

    /**
     * Looks the provider up again on every call while no strategy exists; if createStrategy
     * returns null, the next call tries again.
     */
    private app.ads2.AdUnit strategy() {
        if (strategy == null) {
            AdProvider provider = NetworkSelector.getInstance().getAdapter();
            if (provider != null) {
                strategy = createStrategy(provider, placementId);
                if (strategy != null && listener != null) {
                    strategy.setListener(listener);
                }
            }
        }
        return strategy;
    }

    /**
     * The listener is stored first, so it is not lost when no strategy can be made yet. If
     * strategy() creates one here, it has already attached the listener, and the call below sets
     * it a second time.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
        app.ads2.AdUnit s = strategy();
        if (s != null) {
            s.setListener(listener);
        }
    }

    public void load() {
        app.ads2.AdUnit s = strategy();
        if (s != null) {
            s.load();
        }
    }

    /** The unit that would show now, with a ready report; null when none is ready. */
    public AdUnit isReady() {
        app.ads2.AdUnit s = strategy();
        return s != null ? s.isReady() : null;
    }

    /** As isReady, without the report. */
    public AdUnit isValid() {
        app.ads2.AdUnit s = strategy();
        return s != null ? s.isValid() : null;
    }

    /** The unit shown, or null when none was. */
    public AdUnit show() {
        app.ads2.AdUnit s = strategy();
        return s != null ? s.show() : null;
    }

    public AdUnit showBanner(ViewGroup container) {
        app.ads2.AdUnit s = strategy();
        return s != null ? s.renderInto(container) : null;
    }
}
