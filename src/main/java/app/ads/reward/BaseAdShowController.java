package app.ads.reward;

import android.os.Bundle;

import app.adsdk.AdapterRepository;

import ad.stats.AdUnit;

import com.minovex.adsdk.common.AdError2;
import ads.strategy.MaxStrategy;

import com.minovex.adsdk.common.Adapter;

/**
 * Schedules a retry after every load, failure and close, passing true only after a load.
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
    public void onAdLoaded(String position, String sourcePlatform, AdError2 adError) {
        super.onAdLoaded(position, sourcePlatform, adError);
        scheduleRetry(position, true);
    }

    @Override
    public void onEvent(String position, String sourcePlatform, Bundle extras) {
        super.onEvent(position, sourcePlatform, extras);
        if (listener != null) {
            // Events reach the listener only when one is set.
            listener.onAdEvent(position);
        }
    }

    @Override
    public void onAdClosed(String position, String sourcePlatform, Bundle extras) {
        super.onAdClosed(position, sourcePlatform, extras);
        scheduleRetry(position, false);
    }


    @Override
    public AdUnit show() {
        AdUnit showing = findAvailableAd();
        // Null when no ad is available; no failure is reported in that case.
        if (showing == null) {
            return null;
        }
        Adapter adapter = AdapterRepository.getInstance().getAdapter(showing.getPlatform());
        AdUnit ad = null;
        // Anything thrown while showing is reported as SHOW_EXCEPTION with its message, and null
        // is returned.
        try {
            ad = performShow(adapter, showing);
        } catch (Throwable e) {
            e.printStackTrace();
            notifyFailed(showing.getPosition(), AdError2.SHOW_EXCEPTION.withMessage(e.getMessage()));
        }


        return ad;
    }

    protected abstract AdUnit performShow(Adapter adapter, AdUnit showing);

}
