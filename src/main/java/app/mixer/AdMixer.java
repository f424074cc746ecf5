/*
 * Routes placement requests to per-placement ad objects and finishes SDK setup once a config
 * arrives. applyConfig loads the config into DataRepository on the calling thread and posts
 * onConfigReady to the main thread, which picks the mediation network and schedules onInit. onInit
 * flushes load requests queued before init, then calls the caller back. Each request looks up the
 * placement's group in DataRepository to learn its ad type, then gets or lazily creates one cached
 * placement object per id; show also enforces a minimum gap between shows.
 */
package app.mixer;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import ad.stats.AdEventReporter;
import ad.stats.AdSessionTracker;
import ad.stats.AdUnit;
import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;

import config.AdConfigManager;
import adcore.AdCallback;
import ads.AdListener;
import model.AdType;
import core.TaskScheduler;
import error.ErrorInfo;
import com.minovex.adsdk.common.AdError2;
import util.AdLog;
import util.MainThreadExecutor;
import util.PhaseTimer;

import app.ads.mediation.NetworkSelector;
import placement.AdPlacement;
import placement.BannerAdPlacement;
import placement.InterstitialAdPlacement;
import placement.NativeAdPlacement;
import placement.RewardedAdPlacement;
import placement.SplashAdPlacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMixer {
    /**
     * Keyed only by placement id, so once an object is created it is returned even if the group's
     * ad type later differs.
     */
    private final Map<String, AdPlacement> adCache = new HashMap<>(2);
    /**
     * Wall-clock time of the last accepted show per placement, written before the ad is actually
     * shown.
     */
    private final Map<String, Long> lastShowTimes = new HashMap<>();

    /**
     * Shows of the same placement within this many milliseconds of the previous one, inclusive,
     * are refused.
     */
    private long showIntervalMs = 1000L;
    /**
     * Created on the first queued load; tasks run in the order they were added.
     */
    private List<Runnable> pendingTasks;
    private volatile boolean initialized;

    private void runPendingTasks() {
        // Set before draining, so any load requested while a task runs goes straight to loadAd
        // instead of into the list.
        initialized = true;

        while (pendingTasks != null && !pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    private AdPlacement getOrCreateAd(AdType type, String placementId) {
        if (adCache.containsKey(placementId)) {
            return adCache.get(placementId);
        }

        AdPlacement adObject = null;

        // Any type not among these five leaves adObject null, so nothing is cached and callers
        // skip the request.
        switch (type) {
        case REWARDED:
            adObject = new RewardedAdPlacement(placementId);
            break;

        case INTERSTITIAL:
            adObject = new InterstitialAdPlacement(placementId);
            break;

        case BANNER:
            adObject = new BannerAdPlacement(placementId);
            break;

        case NATIVE:
            adObject = new NativeAdPlacement(placementId);
            break;

        case SPLASH:
            adObject = new SplashAdPlacement(placementId);
            break;
        }

        if (adObject != null) {
            adCache.put(placementId, adObject);
        }

        return adObject;
    }

    // Completes initialization and runs pending load requests.
    private void onInit(AdCallback runningCallback) {
        // The A/B tag is set before the init report and before the caller is told of success.
        setAbTestTag();

        PhaseTimer.end();

        AdEventReporter.reportCoreInit();

        // Queued loads run before the caller's onSuccess, so loads requested before init are
        // issued first; the further config request is made last.
        runPendingTasks();

        if (runningCallback != null) {
            runningCallback.onSuccess();
        }

        registerCallbacks();
    }

    private void onConfigReady(String mediationId, AdCallback runningCallback) {
        NetworkSelector.getInstance().setNetwork(mediationId);

        // onInit runs through the scheduler under this key rather than directly, so when it runs
        // is up to TaskScheduler.
        TaskScheduler.getInstance().schedule(
                "task_key_app_enter_front",
                () -> onInit(runningCallback)
        );

        // Called right after the task is handed over, not from inside onInit.
        NetworkSelector.getInstance().disableMediation();
    }

    private static void reportError(Throwable throwable, AdCallback callback) {
        String message = throwable.getMessage();

        AdEventReporter.reportCoreInitError(1, message);

        // callback is used without a null check; applyConfig only posts this call when the
        // callback is non-null.
        callback.onError(AdError2.GENERIC.withMessage(message));
    }

    private void loadAd(String placementId) {
        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        if (unitGroup == null) {
            return;
        }

        AdType adType = unitGroup.getAdType();
        AdPlacement adObject = getOrCreateAd(adType, placementId);
        if (adObject != null) {
            adObject.load();
        }
    }

    private void loadDeferred(String placementId) {
        // Runs from the pending list after onInit, so the placement is looked up only once the
        // config has been loaded.
        loadAd(placementId);
    }

    private void setAbTestTag() {
        String tag = DataRepository.getInstance().getTag();
        // A null or empty tag is replaced by an empty string, so the property is always set to a
        // non-null value.
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }

        if (AdLog.isEnabled()) {
            AdLog.debug("ADSDK.Mixer", "setEventProperty: adAbTestTag = " + tag);
        }
        AbCenterAnalyzeUtil.setEventProperty("adAbTestTag", tag);
    }

    public void applyConfig(AdConfigResult config, AdCallback runningCallback) {
        try {
            // The repository load and the mediation lookup run on the calling thread; only the
            // follow-up work is posted to the main thread.
            DataRepository.getInstance().load(config);

            String networkId = DataRepository.getInstance().getMediation();

            MainThreadExecutor.getInstance().post(
                    () -> onConfigReady(networkId, runningCallback)
            );

        } catch (Throwable throwable) {
            throwable.printStackTrace();

            // Without a callback the error is only printed, not reported.
            if (runningCallback != null) {
                MainThreadExecutor.getInstance().post(
                        () -> reportError(throwable, runningCallback)
                );
            }
        }
    }

    boolean isReady(String placementId, String action, String showSubIdentity) {
        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        if (unitGroup == null) {
            return false;
        }

        // The show id is recorded whenever the group exists, even if the ad turns out not to be
        // ready.
        AdSessionTracker.getInstance().setShowId(placementId, action,
                showSubIdentity);

        AdType adType = unitGroup.getAdType();

        boolean ret = false;

        AdPlacement adObject = getOrCreateAd(adType, placementId);

        if (adObject != null) {
            // Ready when the placement returns any non-null value; a missing placement object
            // gives false.
            ret = adObject.isReady() != null;
        }

        return ret;
    }

    boolean isValid(String placementId, String action) {
        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        if (unitGroup == null) {
            return false;
        }
        AdSessionTracker.getInstance().setPosition(placementId, action);

        AdType adType = unitGroup.getAdType();

        boolean ret = false;

        AdPlacement adObject = getOrCreateAd(adType, placementId);

        if (adObject != null) {
            ret = adObject.isValid() != null;
        }

        return ret;
    }

    public void load(String placementId) {
        // Example: load("p1") before init adds a task, and loadAd("p1") runs when onInit drains
        // the list.
        if (initialized) {
            loadAd(placementId);
        } else {
            // Cache load requests.
            if (pendingTasks == null) {
                pendingTasks = new ArrayList<>();
            }

            pendingTasks.add(() -> loadDeferred(placementId));
        }
    }

    void registerListener(String placementId, AdListener callback) {
        if (callback == null) {
            // A null callback goes through clearListener, which sets the placement's listener to
            // null.
            clearListener(placementId);
            return;
        }

        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        // Unlike load, registration for an unknown placement is not queued and is lost.
        if (unitGroup == null) {
            return;
        }
        AdType adType = unitGroup.getAdType();

        AdPlacement adObject = getOrCreateAd(adType, placementId);
        if (adObject != null) {
            adObject.setListener(callback);
        }
    }

    public AdUnitInfo show(String placementId, String action, String showSubIdentity) {
        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        if (unitGroup == null) {
            return new AdUnitInfo();
        }

        if (lastShowTimes.containsKey(placementId)) {
            long lastShowTimeMs = lastShowTimes.get(placementId);
            long nowTimeMs = System.currentTimeMillis();
            // With the default 1000 ms: last show at 10000 and a call at 10900 gives 900 <= 1000
            // and an empty result, while a call at 11001 goes on. Calls exactly 1000 ms apart are
            // still refused.
            if (nowTimeMs - lastShowTimeMs <= showIntervalMs) {
                AdLog.debug("ADSDK.Mixer",
                        "placementId : " + placementId + " show interval setting is  " + showIntervalMs + " ms, and now interval :" + (nowTimeMs - lastShowTimeMs));
                return new AdUnitInfo();
            }
        }

        // The time is stored before the show, so a show that yields no ad still restarts the
        // interval, while a refused call leaves it unchanged.
        lastShowTimes.put(placementId, System.currentTimeMillis());

        AdSessionTracker.getInstance().setShowId(placementId, action,
                showSubIdentity);

        AdType adType = unitGroup.getAdType();
        AdPlacement adObject = getOrCreateAd(adType, placementId);

        AdUnit adUnit = null;
        if (adObject != null) {
            adUnit = adObject.show();
        }

        return AdUnitInfo.create(adUnit);
    }

    public AdUnitInfo showBanner(String placementId, ViewGroup container, String action) {
        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        if (unitGroup == null) {
            return new AdUnitInfo();
        }

        AdType adType = unitGroup.getAdType();
        // Placements of any other type return an empty result without touching the session
        // tracker.
        if (adType != AdType.BANNER) {
            return new AdUnitInfo();
        }

        // Banners record a position rather than a show id and are not subject to the show
        // interval.
        AdSessionTracker.getInstance().setPosition(placementId, action);

        AdPlacement adObject = getOrCreateAd(adType, placementId);

        AdUnit adUnit = null;
        if (adObject != null) {
            adUnit = adObject.showBanner(container);
        }

        return AdUnitInfo.create(adUnit);
    }

    void clearListener(String placementId) {
        AdUnitGroup unitGroup = DataRepository.getInstance().getPlacement(placementId);
        if (unitGroup == null) {
            return;
        }
        AdType adType = unitGroup.getAdType();

        AdPlacement adObject = getOrCreateAd(adType, placementId);
        if (adObject != null) {
            adObject.setListener(null);
        }
    }

    private AdMixer() {
    }

    public static AdMixer getInstance() {
        return InstanceHolder.instance;
    }

    private void registerCallbacks() {
        // Requested after init; a success is ignored, and only errors not flagged for skipping are
        // reported.
        AdConfigManager.getInstance().requestConfig(new AdConfigManager.ConfigListener() {
            @Override
            public void onSuccess(AdConfigResult result) {
            }

            @Override
            public void onError(Throwable throwable) {
                ErrorInfo info = ErrorInfo.from(throwable);
                if (info.shouldSkip()) {
                    return;
                }

                AdEventReporter.reportConfigUpdateError(info.getType(), info.getMessage());
            }
        });
    }

    private static class InstanceHolder {
        /**
         * The JVM creates this once, when getInstance first touches the holder class.
         */
        private static final AdMixer instance = new AdMixer();
    }
}
