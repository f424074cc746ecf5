/*
 * Loads a placement's ad units through per-platform adapters and passes each load, show, click,
 * close and reward callback to AdEventReporter. Load and show results also reach the AdListener,
 * keyed by platform name. The group comes from DataRepository in the constructor, and the instance
 * registers for app lifecycle callbacks. load keeps the units whose adapter can start, clears the
 * once-per-round fill flag and calls the subclass's startAdapterLoad for each. Callbacks then time
 * fills, re-sort the group by ecpm, and feed retries posted to a main-thread handler. release
 * drops pending retries and the listener.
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


public abstract class MaxStrategy implements app.ads2.AdUnit, Adapter.LoadCallback, Adapter.ShowCallback, AppHolder.LifecycleCallback {

    /**
     * Placement group; findAvailableAd scans it in order, and onLoadSuccess re-sorts it when a
     * unit reports a positive ecpm.
     */
    public AdUnitGroup adUnits;
    protected AdListener listener;

    /**
     * Main-looper handler holding the delayed retries; release removes everything still queued on
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start time in ms of the latest real load per unit id, recorded after the background check;
     * used for fill and error durations.
     */
    private final Map<String, Long> lastLoadTimes = new HashMap<>();
    /**
     * Retry count per unit id, driving the backoff delay; set to 0 again on a successful load.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();

    /**
     * Ensures the listener hears onAdLoaded at most once per load round, until resetLoading clears
     * it.
     */
    protected boolean successReported = false;

    public MaxStrategy(String placement) {
        this.adUnits = DataRepository.getInstance().getPlacement(placement);
        AppHolder.getInstance().addLifecycleCallback(this);
    }

    // =========================================================================
    // ====================== Success / Failure Signal =========================
    // =========================================================================

    private void notifyFilled(AdUnit adUnit) {
        // Later fills in the same round are still reported and dispatched by onLoadSuccess, but do
        // not reach the listener again.
        if (successReported) return;
        if (adUnit == null) return;
        // The flag is set only when a listener is present, so a fill before setListener leaves the
        // signal available for a later fill.
        if (listener != null) {
            successReported = true;
            listener.onAdLoaded(getPlatformName(adUnit));
        }
    }

    /**
     * Uses the name of AdPlatform.UNKNOWN when the unit cannot be found or carries no platform.
     */
    private String getPlatformName(AdUnit adUnit) {
        if (adUnit == null) return AdPlatform.UNKNOWN.name;
        AdPlatform platform = adUnit.getPlatform();
        return (platform == null) ? AdPlatform.UNKNOWN.name : platform.name;
    }

    /**
     * Show failures reach the listener as onAdClose with just the platform name; the error itself
     * is not passed on.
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
        // With canRetry false the unit reloads immediately, with no delay or counting. With
        // canRetry true, its counter grows and a delayed load is posted.
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        if (!canRetry) {
            loadAdUnit(adUnit, true);
            return;
        }

        // Example: the first retry waits 2000 ms, the second 4000 ms, and the sixth and any later
        // retry 64000 ms.
        int retryCount = retryCounts.getOrDefault(adId, 0) + 1;
        retryCounts.put(adId, retryCount);

        // delay doubles with every retry, capped at 2^6 seconds
        long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        // The delayed load goes through loadNow with canRetry true, so the success flag resets
        // before it starts. A release before it fires removes it.
        handler.postDelayed(() -> loadNow(adUnit), delayMs);
    }

    // =========================================================================
    // ========================= Adapter Callbacks ==============================
    // =========================================================================

    @Override
    public void onLoadError(String adId, String sessionId, AdError2 error) {
        // The unit is dereferenced for its ad type, so the id must resolve in DataRepository.
        // Banner errors report a duration of 0.
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        if (error != null) {
            AdEventReporter.reportAdFillError(
                            adId,
                            sessionId,
                            error,
                            adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adId));
        }
        // The listener hears every failing unit, even when error is null or another unit has
        // already filled.
        if (listener != null) {
            listener.onAdLoadFailed(getPlatformName(adUnit), error);
        }
    }

    @Override
    public void onAdClick(String adId, String sessionId, Bundle bundle) {
        // Clicks are reported whether or not a listener is set.
        AdEventReporter.reportAdClick(adId, sessionId, bundle);
        if (listener != null)
            listener.onAdClick(getPlatformName(DataRepository.getInstance().getAdUnit(adId)));
    }

    @Override
    public void onAdShow(String adId, String sessionId, boolean impression) {
        AdEventReporter.reportAdShow(adId, sessionId);
        // Records the show start for this ad id before the listener is told.
        AdSessionTracker.getInstance().markShowStart(adId);
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);

        if (listener != null) {
            listener.onAdShow(getPlatformName(adUnit));
        }
    }

    @Override
    public void onAdImpression(String adId, String sessionId, boolean impression, Bundle bundle) {
        // Only reports the show callback; here impressions are dispatched only through onAdEvent.
        AdEventReporter.reportShowCallback(adId, sessionId, bundle);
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
        // Type 1 is reported as a mediation callback and dispatched as an impression; every other
        // type is dropped.
        if (1 == type) {
            AdEventReporter.reportMediationCallback(adId, sessionId, bundle);
            AdEventDispatcher.getInstance().dispatchImpression(adId, bundle);
        }
    }

    @Override
    public void onAdClose(String adId, String sessionId, Bundle bundle) {
        // Reported before the listener's onAdClose, which receives the platform name of the unit.
        AdEventReporter.reportAdClose(adId, sessionId, bundle);
        if (listener != null)
            listener.onAdClose(getPlatformName(DataRepository.getInstance().getAdUnit(adId)));
    }

    @Override
    public void onLoadSuccess(String adId, String sessionId, Bundle bundle) {
        // Steps run in order: reset the retry count, report the fill and its duration, signal the
        // listener, store the extras, re-sort, and dispatch.
        if (AdLog.isEnabled()) {
            AdLog.log(
                    "ADSDK.MaxStrategy",
                    "onSuccess : " + adId);
        }
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adId);
        // A later failure of this unit therefore restarts its backoff at 2 s.
        retryCounts.put(adId, 0);
        // Example duration: a load stamped at 2000 ms that fills at 2600 ms reports 600 ms.
        // Banners always report 0.
        AdEventReporter.reportAdFill(
                        adId,
                        sessionId,
                        adUnit.getAdType() == AdType.BANNER ? 0 : getLoadDuration(adId),
                        bundle);
        // The listener is notified before setExtras, so the unit still holds its previous extras
        // during onAdLoaded.
        notifyFilled(adUnit);
        adUnit.setExtras(bundle);
        // Re-sorting only happens when this unit reports a positive ecpm.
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
        // Units whose adapter refuses canLoad are skipped. An empty result returns with no
        // listener call and leaves the fill flag as it was.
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
        // One reset covers the whole batch; each unit loads with canRetry false, so the batch does
        // not reset again.
        resetLoading();
        for (AdUnit adUnit : adUnitList) {
            loadAdUnit(adUnit, false);
        }
    }

    /**
     * canRetry true marks a retry from loadNow or scheduleRetry and clears the success flag first.
     */
    protected void loadAdUnit(AdUnit adUnit, boolean canRetry) {
        if (canRetry) {
            resetLoading();
        }
        if (AdLog.isEnabled()) {
            new StringBuilder().append("innerLoad  adUnitId ").append(adUnit.getAdUnitId()).append("  :  ").append(adUnit.getPlatform());
        }
        // The request id is refreshed before the background check, so a background error is
        // reported under the new id.
        AdSessionTracker.getInstance().refreshRequestId(adUnit);

        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        // The adapter is initialised even when the app is in the background and no load follows.
        AdapterRepository.getInstance().initAdapter(adapter);
        // In the background the load is refused through onLoadError, and no start time is stored,
        // so any duration comes from an earlier load or is 0.
        if (AppHolder.getInstance().isInBackground()) {
            onLoadError(adUnit.getAdUnitId(), AdSessionTracker.getInstance().getRequestId(adUnit.getAdUnitId()), AdError2.LOAD_FAILED.withMessage("app status in background"));
            return;
        }
        lastLoadTimes.put(adUnit.getAdUnitId(), System.currentTimeMillis());
        // Any Throwable thrown by the subclass becomes onLoadError carrying the throwable's
        // message.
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
     * Subclasses issue the platform load for the unit here. Exceptions are caught and reported by
     * loadAdUnit.
     */
    protected abstract void startAdapterLoad(Adapter adapter, AdUnit adUnit);

    /**
     * Clears only the fill flag; retry counts and start times remain.
     */
    private void resetLoading() {
        successReported = false;
    }

    private void loadNow(AdUnit adUnit) {
        loadAdUnit(adUnit, true);
    }

    /**
     * Returns 0 if the id never reached the timed part of loadAdUnit.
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
        // isReady reports the readiness result; isValid runs the same search without reporting.
        return findReadyAd(true);
    }

    @Override
    public AdUnit isValid() {
        return findReadyAd(false);
    }

    /**
     * A found unit is reported with its own placement and unit id. Otherwise the group name, a
     * null unit id and false are reported.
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
        // Null when the placement resolved to no group.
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
     * Returns the first unit in current group order whose adapter is ready, so ecpm re-sorting
     * changes the pick. Returns null if none is ready.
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
    public AdUnit show() {
        return null;
    }

    @Override
    public AdUnit renderInto(ViewGroup viewGroup) {
        return null;
    }


    /**
     * Lifecycle hooks are empty, so the registration done in the constructor triggers nothing
     * here.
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
        // Load starts are reported only, with no listener call.
        AdEventReporter.reportAdRequest(adId, sessionId);
    }

    @Override
    public void onAdReward(String adId, String sessionId, Bundle bundle) {
        // Reward callbacks are reported with their bundle; the listener is not told.
        AdEventReporter.reportRewardedCallback(adId, sessionId, bundle);
    }

    public void release() {
        // Clears every pending retry on the handler, then drops the listener so later callbacks
        // reach no listener.
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

}
