/*
 * Loads the ad units of one placement through per-platform adapters and turns the adapter
 * callbacks into reporting calls and AdListener events keyed by platform name. The constructor
 * fetches the unit group from DataRepository and registers the instance for app lifecycle
 * callbacks. load picks the units whose adapter can start a load, clears the fill flag and hands
 * each unit to the subclass's startAdapterLoad. Later callbacks record fill time, raise onAdLoaded
 * once per round, re-sort the group by ecpm and drive retry delays. Readiness checks return the
 * first unit, in the group's current order, whose adapter reports ready.
 */
package ads.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppHolder;

import model.AdType;
import ads.AdListener;
import com.minovex.adsdk.common.AdPlatform;

import ad.stats.AdEventReporter;
import ad.stats.AdSessionTracker;
import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;

import app.adsdk.AdapterRepository;

import com.minovex.adsdk.common.AdError2;
import util.AdLog;

import event.AdEventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ad.stats.AdUnit;


public abstract class InHouseStrategy implements app.ads2.AdUnit, Adapter.LoadCallback, Adapter.ShowCallback, AppHolder.LifecycleCallback {

    /**
     * Placement group looked up by name; its order decides which unit findAvailableAd returns, and
     * onLoadSuccess may re-sort it by ecpm.
     */
    public AdUnitGroup adUnits;
    protected AdListener listener;

    /**
     * Bound to the main looper, so delayed retries posted by scheduleRetry run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock start of the latest real load per ad unit id, written just before
     * startAdapterLoad; getLoadDuration measures fill and error durations from it.
     */
    private final Map<String, Long> lastLoadTimes = new HashMap<>();
    /**
     * Consecutive retry count per ad unit id; it drives the backoff delay and is set back to 0 by
     * onLoadSuccess.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * Holds the listener to one onAdLoaded per load round; resetLoading clears it when a new round
     * or retry starts.
     */
    protected boolean successReported = false;

    public InHouseStrategy(String placement) {
        this.adUnits = DataRepository.getInstance().getPlacement(placement);
        AppHolder.getInstance().addLifecycleCallback(this);
    }

    // =========================================================================
    // ====================== Success / Failure Signal =========================
    // =========================================================================

    private void notifyFilled(AdUnit adUnit) {
        // Only the first fill after a reset reaches the listener; later fills in the same round
        // are still reported and dispatched by onLoadSuccess, but stay silent here.
        if (successReported) return;
        if (adUnit == null) return;
        // The flag is set only when a listener exists, so a fill that arrives before setListener
        // does not use up the round's signal.
        if (listener != null) {
            successReported = true;
            listener.onAdLoaded(getPlatformName(adUnit));
        }
    }

    /**
     * Falls back to the name of AdPlatform.UNKNOWN when the unit is not found or has no platform,
     * so callers need no null checks of their own.
     */
    private String getPlatformName(AdUnit adUnit) {
        if (adUnit == null) return AdPlatform.UNKNOWN.name;
        AdPlatform platform = adUnit.getPlatform();
        return (platform == null) ? AdPlatform.UNKNOWN.name : platform.name;
    }

    /**
     * Used for show failures; the listener receives the platform name through onAdClose, and the
     * error argument is not forwarded.
     */
    public void notifyFailed(String adId, AdError2 error) {
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        if (listener != null) {
            listener.onAdClose(getPlatformName(adUnit));
        }
    }

    // =========================================================================
    // ===================== Unified Exponential Backoff ======================
    // =========================================================================

    protected void scheduleRetry(String adId, boolean canRetry) {
        // With canRetry false the unit reloads at once, with no delay and no change to its
        // counter. With canRetry true, the counter grows and the load is posted later.
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        if (!canRetry) {
            loadAdUnit(adUnit, true);
            return;
        }

        // Worked example: counts 1, 2 and 3 give 2000, 4000 and 8000 ms. From count 6 on, the
        // delay stays at 64000 ms.
        int retryCount = retryCounts.getOrDefault(adId, 0) + 1;
        retryCounts.put(adId, retryCount);

        // delay doubles with every retry, capped at 2^6 seconds
        long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        // The posted load goes through loadNow, which passes canRetry true, so the success flag is
        // cleared before the retry starts.
        handler.postDelayed(() -> loadNow(adUnit), delayMs);
    }

    // =========================================================================
    // ========================= Adapter Callbacks ==============================
    // =========================================================================

    @Override
    public void onLoadError(String adId, String sessionId, AdError2 error) {
        // The unit is dereferenced for its ad type, so the id must be known to DataRepository.
        // Banners report a duration of 0.
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        if (error != null) {
            AdEventReporter.reportAdFillError(
                            adId,
                            sessionId,
                            error,
                            adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adId));
        }
        // The listener is told even when error is null, and even if another unit of the group has
        // already filled this round.
        if (listener != null) {
            listener.onAdLoadFailed(getPlatformName(adUnit), error);
        }
    }

    @Override
    public void onAdClick(String adId, String sessionId, Bundle bundle) {
        // Reported before the listener runs, whether or not a listener is set.
        AdEventReporter.reportAdClick(adId, sessionId, bundle);
        if (listener != null)
            listener.onAdClick(getPlatformName(DataRepository.getInstance().getAdUnit(adId)));
    }

    @Override
    public void onAdShow(String adId, String sessionId, boolean impression) {
        AdEventReporter.reportAdShow(adId, sessionId);
        // Marks the show start in the session tracker under this ad id before the listener's
        // onAdShow.
        AdSessionTracker.getInstance().markShowStart(adId);
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);

        if (listener != null) {
            listener.onAdShow(getPlatformName(adUnit));
        }
    }

    @Override
    public void onAdImpression(String adId, String sessionId, boolean impression, Bundle bundle) {
        // The show callback is always reported, but the impression is dispatched only when the
        // adapter flags it as one.
        AdEventReporter.reportShowCallback(adId, sessionId, bundle);
        if (impression) {
            AdEventDispatcher.getInstance().dispatchImpression(adId, bundle);
        }
    }

    @Override
    public void onAdShowFailed(String adId, String sessionId, AdError2 error, Bundle bundle) {
        if (bundle != null) {
            AdEventReporter.reportAdShowError(adId, sessionId, bundle);
        }
        notifyFailed(adId, error);
    }

    @Override
    public void onAdEvent(int type, String adId, String sessionId, Bundle bundle) {
        // Only event type 1 is handled: it is reported as a mediation callback and dispatched as
        // an impression. All other types are ignored.
        if (1 == type) {
            AdEventReporter.reportMediationCallback(adId, sessionId, bundle);
            AdEventDispatcher.getInstance().dispatchImpression(adId, bundle);
        }
    }

    @Override
    public void onAdClose(String adId, String sessionId, Bundle bundle) {
        // Reported first, then passed to the listener with the platform name looked up from the
        // id.
        AdEventReporter.reportAdClose(adId, sessionId, bundle);
        if (listener != null)
            listener.onAdClose(getPlatformName(DataRepository.getInstance().getAdUnit(adId)));
    }

    @Override
    public void onLoadSuccess(String adId, String sessionId, Bundle bundle) {
        // Order matters. Clear the retry count, report the fill with its duration, signal the
        // listener, store the extras, re-sort, and then dispatch the load.
        if (AdLog.isEnabled()) {
            AdLog.log(
                    "ADSDK.InHouseStrategy",
                    "onSuccess : " + adId);
        }
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        // Resetting here means the next failure of this unit starts its backoff again at 2 s.
        retryCounts.put(adId, 0);
        // Duration example: load recorded at 1000 ms and success at 3500 ms gives 2500 ms. Banner
        // units always report 0.
        AdEventReporter.reportAdFill(
                        adId,
                        sessionId,
                        adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adId),
                        bundle);
        // The listener's onAdLoaded runs before setExtras, so the new bundle is not yet stored on
        // the unit when the listener reacts.
        notifyFilled(adUnit);
        adUnit.setExtras(bundle);
        // Units without a positive ecpm leave the group order unchanged.
        if (adUnit.getEcpm() > 0) {
            adUnits.sortByEcpm();
        }
        AdEventDispatcher.getInstance().dispatchLoaded(adId);
    }

    // =========================================================================
    // =============================== Load ====================================
    // =========================================================================

    @Override
    public void load() {
        // Only units whose adapter says it can load are collected. If none qualify, load returns
        // without any listener callback and without clearing the fill flag.
        List<AdUnit> adUnitList = new ArrayList<>();
        for (AdUnit adUnit : adUnits.getAdUnits()) {
            Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
            if (adapter.canLoad(adUnit.getAdUnitId())) {
                adUnitList.add(adUnit);
            }
        }
        if (adUnitList.isEmpty()) {
            if (AdLog.isEnabled()) {
                new StringBuilder().append("load :").append(adUnits.getPlacementId()).append(" , is loading or fill just wait");
            }
            return;
        }

        if (AdLog.isEnabled()) {
            new StringBuilder().append("load :").append(adUnits.getPlacementId()).append(" , adUnitList : ").append(adUnitList.size());
        }

        loadAll(adUnitList);
    }

    public void loadAll(List<AdUnit> adUnitList) {
        // The flag is cleared once for the whole batch; each unit is then loaded with canRetry
        // false, so the batch does not clear it again.
        resetLoading();
        for (AdUnit adUnit : adUnitList) {
            loadAdUnit(adUnit, false);
        }
    }

    /**
     * canRetry true is the retry path from loadNow or scheduleRetry; it clears the success flag so
     * the retried fill can signal the listener again.
     */
    protected void loadAdUnit(AdUnit adUnit, boolean canRetry) {
        if (canRetry) {
            resetLoading();
        }
        if (AdLog.isEnabled()) {
            new StringBuilder().append("innerLoad  adUnitId ").append(adUnit.getAdUnitId()).append("  :  ").append(adUnit.getPlatform());
        }
        // A fresh request id is made before the background check, so even the background error
        // below carries the new id.
        AdSessionTracker.getInstance().refreshRequestId(adUnit);

        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        // The adapter is initialised before the background check, so it happens even when no load
        // follows.
        AdapterRepository.getInstance().initAdapter(adapter);
        // In the background, no load is started and no start time is recorded. The error then
        // reports a duration from any earlier load of this unit, or 0.
        if (AppHolder.getInstance().isInBackground()) {
            onLoadError(adUnit.getAdUnitId(), AdSessionTracker.getInstance().getRequestId(adUnit.getAdUnitId()), AdError2.LOAD_FAILED.withMessage("app status in background"));
            return;
        }
        lastLoadTimes.put(adUnit.getAdUnitId(), System.currentTimeMillis());
        // Any Throwable from the subclass, including runtime errors, becomes an onLoadError with
        // the throwable's message.
        try {
            long start = System.currentTimeMillis();
            startAdapterLoad(adapter, adUnit);
            if (AdLog.isEnabled()) {
                new StringBuilder().append("innerLoad  real load diff duration :  ")
                        .append(System.currentTimeMillis() - start);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadError(adUnit.getAdUnitId(), AdSessionTracker.getInstance().getRequestId(adUnit.getAdUnitId()), AdError2.LOAD_FAILED.withMessage(e.getMessage()));
        }
    }

    /**
     * Subclasses start the platform request for the unit here, using the given adapter. Anything
     * they throw is turned into onLoadError by loadAdUnit.
     */
    protected abstract void startAdapterLoad(Adapter adapter, AdUnit adUnit);

    /**
     * Only the once-per-round fill flag is cleared; retry counts and load times are kept.
     */
    private void resetLoading() {
        successReported = false;
    }

    private void loadNow(AdUnit adUnit) {
        loadAdUnit(adUnit, true);
    }

    /**
     * Returns 0 for an id that never reached the timed part of loadAdUnit.
     */
    private long getLoadDuration(String adId) {
        return lastLoadTimes.containsKey(adId)
                ? System.currentTimeMillis() - lastLoadTimes.get(adId)
                : 0L;
    }

    // =========================================================================
    // ========================== Show / Ready Check ===========================
    // =========================================================================

    @Override
    public AdUnit isReady() {
        // Same search as isValid, but the readiness result is also reported.
        return findReadyAd(true);
    }

    @Override
    public AdUnit isValid() {
        return findReadyAd(false);
    }

    /**
     * When a unit is found, the report uses that unit's placement and unit id. Otherwise it uses
     * the group name with a null unit id and false.
     */
    public AdUnit findReadyAd(boolean report) {
        AdUnit result = findAvailableAd();
        final boolean hasReady = result != null;
        if (report) {
            AdEventReporter.reportAdReady(
                            hasReady ? result.getPlacementId() : getGroupName(),
                            hasReady ? result.getAdUnitId() : null,
                            hasReady);
        }

        return result;
    }

    public String getGroupName() {
        // Null when no group was resolved for the placement.
        return getAdUnitGroup() != null
                ? getAdUnitGroup().getPlacementId()
                : null;
    }

    public AdUnitGroup getAdUnitGroup() {
        return adUnits;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Scans the group in its current order, which onLoadSuccess may change, and returns the first
     * ready unit. It returns null when none is ready or the group is empty.
     */
    public AdUnit findAvailableAd() {
        for (AdUnit adUnit : adUnits.getAdUnits()) {
            Adapter adapter = AdapterRepository.getInstance()
                    .getAdapter(adUnit.getPlatform());
            if (adapter.isReady(
                            adUnit.getAdUnitId())) {
                return adUnit;
            }
        }
        return null;
    }

    @Override
    public AdUnit renderInto(ViewGroup viewGroup) {
        // Returns null; this strategy does not render into a view.
        return null;
    }

    /**
     * These lifecycle hooks are empty, so the registration made in the constructor causes no
     * action in this class.
     */
    @Override
    public void onAppForeground() {
    }

    @Override
    public void onAppBackground() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onLoadStart(String adId, String sessionId) {
        // Load starts are only reported; the listener is not told.
        AdEventReporter.reportAdRequest(adId, sessionId);
    }

    @Override
    public void onAdReward(String adId, String sessionId, Bundle bundle) {
        // Rewards are only reported, with the adapter's bundle; the listener is not told.
        AdEventReporter.reportRewardedCallback(adId, sessionId, bundle);
    }

}
