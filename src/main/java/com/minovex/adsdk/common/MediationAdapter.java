/*
 * Shared base that network adapters extend. init is final: it wraps the caller's callback so that
 * initDone records the outcome and releases the queued InitWaiters before the caller hears of it.
 * Subclasses call loadWithCallback to put a load off until init has ended, getRequestId to tag
 * events, and the notify methods to reach the LoadCallback or ShowCallback stored for the ad unit.
 * The base load methods only store the request id; nothing here puts callbacks into the two maps,
 * so an overriding subclass must do it.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import adcore.AdCallback;
import model.AdRequest;
import model.BannerSize;

/**
 * Base of the network adapters. It keeps the load and show callbacks and the request id of each ad
 * unit, turns the notify* calls of a subclass into callback calls, and holds loads back until the
 * network SDK has finished init. The load and show methods here only record the request; the
 * subclass does the work.
 */
public abstract class MediationAdapter implements Adapter {

    /** Called once the network SDK init has ended, well or not. */
    public interface InitWaiter {
        void onInitDone(boolean success, AdError2 error);
    }

    /**
     * Keyed by ad unit id. A unit holds one callback at a time, so a newer put replaces the
     * earlier one.
     */
    protected final Map<String, LoadCallback> loadCallbacks = new HashMap<>();
    protected final Map<String, ShowCallback> showCallbacks = new HashMap<>();
    /**
     * Request id per ad unit, written by recordRequest and getRequestId under this map's own lock.
     */
    private final Map<String, String> requestIds = new HashMap<>();
    private final Map<String, Map<String, Object>> unitParams = new HashMap<>();
    /**
     * Waiters queued while init is still running; initDone empties it.
     */
    private final List<InitWaiter> initWaiters = new ArrayList<>();

    /**
     * True only after a successful init; volatile so that subclasses can read it without the lock.
     */
    protected volatile boolean sdkInitialized;
    /**
     * Non-null only after a failed init; together with sdkInitialized it tells running, succeeded
     * and failed apart.
     */
    private AdError2 initError;
    private Application application;

    /**
     * The network SDK init itself; it must report to the callback once.
     */
    public abstract void initialize(Application application, String appId, Map<String, Object> config, AdCallback callback);

    /**
     * Starts the network SDK and, when it reports, releases the loads that waited for it.
     */
    @Override
    public final void init(Context context, String appId, Map<String, Object> config, final AdCallback callback) {
        // Requires a non-null context. The application is kept so that getAppContext does not
        // depend on AppHolder.
        application = (Application) context.getApplicationContext();
        // The wrapper records the outcome first, so loads queued on this adapter run before the
        // caller's callback is told.
        initialize(application, appId, config, new AdCallback() {
            @Override
            public void onSuccess() {
                initDone(true, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(AdError2 error) {
                initDone(false, error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    private void initDone(boolean success, AdError2 error) {
        List<InitWaiter> waiters;
        // The state change and the taking of waiters share a lock with loadWithCallback's check. A
        // waiter is therefore either queued and released here or run at once there, never lost and
        // never run twice.
        synchronized (initWaiters) {
            sdkInitialized = success;
            // A failure reported without an error still gets INIT_ERROR, so a non-null initError
            // always means init failed.
            initError = success ? null : (error != null ? error : AdError2.INIT_ERROR);
            // Copying and clearing before running lets waiters run outside the lock, and a waiter
            // that loads again runs at once instead of queueing.
            waiters = new ArrayList<>(initWaiters);
            initWaiters.clear();
        }
        for (InitWaiter waiter : waiters) {
            // Waiters run on whatever thread the network SDK reported init on.
            waiter.onInitDone(success, initError);
        }
    }

    /**
     * Runs the waiter when the SDK init ends; at once if it already failed or succeeded.
     */
    protected void loadWithCallback(String adUnitId, InitWaiter waiter) {
        boolean done;
        synchronized (initWaiters) {
            // Done means either outcome; while init is still running, neither field is set.
            done = sdkInitialized || initError != null;
            if (!done) {
                initWaiters.add(waiter);
            }
        }
        if (done) {
            // Runs outside the lock, on the caller's thread, with the stored outcome.
            waiter.onInitDone(sdkInitialized, initError);
        }
    }

    protected Context getAppContext() {
        // Falls back to AppHolder's context until init has set application.
        return application != null ? application : AppHolder.getInstance().getContext();
    }

    /** The app's activity now on screen, or null. */
    protected Activity getActivity() {
        return AppHolder.getInstance().getCurrentActivity();
    }

    /**
     * The request id of the unit's current load; one is made when the unit has none yet.
     */
    protected String getRequestId(String adUnitId) {
        // Example: getRequestId("u1") before any load makes a random UUID and stores it. Later
        // events of u1 share that id until a load with its own request id replaces it.
        synchronized (requestIds) {
            String requestId = requestIds.get(adUnitId);
            if (requestId == null) {
                requestId = UUID.randomUUID().toString();
                requestIds.put(adUnitId, requestId);
            }
            return requestId;
        }
    }

    private void recordRequest(AdRequest adRequest) {
        // A request without a request id leaves the unit's earlier id in place.
        if (adRequest != null && adRequest.getRequestId() != null) {
            synchronized (requestIds) {
                requestIds.put(adRequest.getAdUnitId(), adRequest.getRequestId());
            }
        }
    }

    protected Map<String, Object> buildParams(AdRequest adRequest) {
        // A copy, so adding adType leaves the request's own map untouched; getParams must not
        // return null.
        Map<String, Object> params = new HashMap<>(adRequest.getParams());
        if (adRequest.getAdType() != null) {
            params.put("adType", adRequest.getAdType().getType());
        }
        return params;
    }

    protected void saveParams(String adUnitId, Map<String, Object> params) {
        unitParams.put(adUnitId, params);
    }

    @Override
    public void load(AdRequest adRequest, LoadCallback loadCallback) {
        // Records the id only; the network load itself belongs to the subclass.
        recordRequest(adRequest);
    }

    @Override
    public void loadBanner(AdRequest adRequest, BannerSize bannerSize, LoadCallback loadCallback) {
        recordRequest(adRequest);
    }

    @Override
    public void loadInterstitial(AdRequest adRequest, LoadCallback loadCallback) {
        recordRequest(adRequest);
    }

    @Override
    public void loadNative(AdRequest adRequest, LoadCallback loadCallback) {
        recordRequest(adRequest);
    }

    @Override
    public void loadRewarded(AdRequest adRequest, LoadCallback loadCallback) {
        recordRequest(adRequest);
    }

    @Override
    public void pause(String adUnitId) {
    }

    @Override
    public void resume(String adUnitId) {
    }

    @Override
    public void showAppOpen(String adUnitId, ShowCallback showCallback) {
    }

    @Override
    public void showBanner(String adUnitId, ViewGroup adContainer, ShowCallback showCallback) {
    }

    @Override
    public void showInterstitial(String adUnitId, ShowCallback showCallback) {
    }

    @Override
    public void showRewarded(String adUnitId, ShowCallback showCallback) {
    }

    @Override
    public void showNative(String adUnitId, ViewGroup adContainer, int templateResId, ShowCallback showCallback) {
    }

    // ---- load events ----

    protected void notifyLoadStart(String adUnitId, String requestId) {
        // When the unit has no stored callback the event is dropped silently; every notify method
        // follows this rule.
        LoadCallback callback = loadCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onLoadStart(adUnitId, requestId);
        }
    }

    protected void notifyLoadSuccess(String adUnitId, String requestId, Bundle extras) {
        LoadCallback callback = loadCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onLoadSuccess(adUnitId, requestId, extras);
        }
    }

    protected void notifyLoadFailed(String adUnitId, String requestId, AdError2 error) {
        LoadCallback callback = loadCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onLoadError(adUnitId, requestId, error);
        }
    }

    // ---- show events ----

    protected void notifyAdShow(String adUnitId, String requestId, boolean impression) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdShow(adUnitId, requestId, impression);
        }
    }

    protected void notifyImpression(String adUnitId, String requestId, boolean impression, Bundle extras) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdImpression(adUnitId, requestId, impression, extras);
        }
    }

    /**
     * type is passed through unchanged as onAdEvent.
     */
    protected void notifyRevenue(int type, String adUnitId, String requestId, Bundle extras) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdEvent(type, adUnitId, requestId, extras);
        }
    }

    protected void notifyShowFailed(String adUnitId, String requestId, AdError2 error, Bundle extras) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdShowFailed(adUnitId, requestId, error, extras);
        }
    }

    protected void notifyShowFailed(String adUnitId, AdError2 error) {
        // For failures with no request id at hand: it uses the unit's stored id, making one if
        // there is none, and sends no extras.
        notifyShowFailed(adUnitId, getRequestId(adUnitId), error, null);
    }

    protected void notifyAdClicked(String adUnitId, String requestId, Bundle extras) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdClick(adUnitId, requestId, extras);
        }
    }

    protected void notifyAdClosed(String adUnitId, String requestId, Bundle extras) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdClose(adUnitId, requestId, extras);
        }
    }

    protected void notifyRewarded(String adUnitId, String requestId, Bundle extras) {
        ShowCallback callback = showCallbacks.get(adUnitId);
        if (callback != null) {
            callback.onAdReward(adUnitId, requestId, extras);
        }
    }
}
