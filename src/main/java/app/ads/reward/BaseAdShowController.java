/*
 * Adds reload scheduling and reward delivery on top of MaxStrategy: each overridden callback calls
 * the superclass first, then calls scheduleRetry or the listener. show() takes a ready unit from
 * findAvailableAd and gets the adapter for that unit's platform from AdapterRepository. It then
 * hands display to the subclass's performShow. Anything thrown by performShow becomes a
 * SHOW_EXCEPTION failure through notifyFailed, which then schedules a retry like any other
 * failure.
 */
package app.ads.reward;

import android.os.Bundle;

import app.adsdk.AdapterRepository;

import ad.stats.AdUnit;

import com.minovex.adsdk.common.AdError2;
import ads.strategy.MaxStrategy;

import com.minovex.adsdk.common.Adapter;

/**
 * Schedules a reload after every load failure, show failure and close; only a load failure waits
 * with backoff.
 */
public abstract class BaseAdShowController extends MaxStrategy {

    public BaseAdShowController(String position) {
        super(position);
    }

    @Override
    public void notifyFailed(String position, AdError2 adError) {
        super.notifyFailed(position, adError);
        scheduleRetry(position, false);
    }

    @Override
    public void onLoadError(String position, String sourcePlatform, AdError2 adError) {
        super.onLoadError(position, sourcePlatform, adError);
        scheduleRetry(position, true);
    }

    @Override
    public void onAdReward(String position, String sourcePlatform, Bundle extras) {
        super.onAdReward(position, sourcePlatform, extras);
        if (listener != null) {
            // Rewards reach the listener only when one is set.
            listener.onRewarded(position);
        }
    }

    @Override
    public void onAdClose(String position, String sourcePlatform, Bundle extras) {
        super.onAdClose(position, sourcePlatform, extras);
        scheduleRetry(position, false);
    }


    @Override
    public AdUnit show() {
        AdUnit showing = findAvailableAd();
        // Nothing ready means no adapter lookup and no retry; callers must treat null as nothing
        // shown.
        if (showing == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.getInstance().getAdapter(showing.getPlatform());
        // Stays null when performShow throws, so a failed show also returns null, after
        // notifyFailed has run.
        AdUnit ad = null;
        try {
            ad = performShow(adapter, showing);
        } catch (Throwable e) {
            e.printStackTrace();
            // The unit id is passed as the position, and the exception's message is attached to
            // the error.
            notifyFailed(showing.getAdUnitId(), AdError2.SHOW_EXCEPTION.withMessage(e.getMessage()));
        }


        return ad;
    }

    /**
     * Shows the given unit through the adapter and returns the unit that was shown; it may throw,
     * because show() catches every Throwable.
     */
    protected abstract AdUnit performShow(Adapter adapter, AdUnit showing);

}
