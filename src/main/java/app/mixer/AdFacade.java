/*
 * Static entry point that forwards placement queries, loads, listener registration and shows to
 * the AdMixer singleton, and also starts the SDK. start stores the debug type and source, the app
 * context and the config, then waits on AdConfigManager. On success it starts impression tracking,
 * hands the result to AdMixer.applyConfig, which finishes setup and calls the callback, and then
 * initializes UID2. On failure the error is reported and passed to the callback on the main
 * thread.
 */
package app.mixer;

import android.view.ViewGroup;

import com.minovex.adsdk.core.config.model.AdConfigResult;

import ad.stats.AdEventReporter;

import config.AdConfigManager;
import com.minovex.adsdk.common.AppHolder;
import adcore.AdCallback;
import ads.AdListener;
import adcore.DebugFlags;
import com.minovex.adsdk.common.AdError2;
import ads.uid2.Uid2Initializer;
import util.AdImpressionTracker;
import util.MainThreadExecutor;
import util.PhaseTimer;

import java.util.UUID;

public class AdFacade extends DebugFlags {
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isValid(String placementId, String action) {
        return AdMixer.getInstance().isValid(placementId, action);
    }

    public static boolean isReady(String placementId, String action, String showSubIdentity) {
        return AdMixer.getInstance().isReady(placementId, action, showSubIdentity);
    }

    public static void load(String placementId) {
        AdMixer.getInstance().load(placementId);
    }

    public static void registerListener(String placementId, AdListener callback) {
        AdMixer.getInstance().registerListener(placementId, callback);
    }

    public static AdUnitInfo show(String placementId, String action, String showSubIdentity) {
        return AdMixer.getInstance().show(placementId, action, showSubIdentity);
    }

    public static void showBanner(String placementId, ViewGroup container, String action) {
        AdMixer.getInstance().showBanner(placementId, container, action);
    }

    public static void start(ConfigManager config, AdCallback callback) {
        // A start made while a config load is already in progress is ignored entirely, so its
        // callback is never registered or called.
        if (AdConfigManager.getInstance().isLoading())
            return;

        // The timer is stopped when the config arrives and ended in AdMixer once init completes.
        PhaseTimer.start();

        setAdType(config.getAdType());
        setSource(config.getSource());
        AppHolder.getInstance().setContext(config.getContext());

        AdConfigManager.getInstance().setConfig(config);
        AdConfigManager.getInstance().addListener(new AdConfigManager.ConfigListener() {
            @Override
            public void onSuccess(AdConfigResult result) {
                PhaseTimer.stop();

                AdImpressionTracker.start(config.getContext());
                AdMixer.getInstance().applyConfig(result, callback);
                Uid2Initializer.initUid2(config.getContext());
            }

            @Override
            public void onError(Throwable throwable) {
                notifyError(throwable, callback);
            }
        });
    }

    private static void notifyError(Throwable throwable, AdCallback callback) {
        // With a null callback nothing is posted, so the failure is not reported either.
        if (callback != null) {
            MainThreadExecutor.getInstance().post(() -> {
                String message = throwable.getMessage();

                // Code 0 marks an error from the config manager, while AdMixer.reportError uses 1
                // for a failure while applying the config, so the two paths can be told apart.
                AdEventReporter.reportCoreInitError(0, message);

                callback.onError(AdError2.GENERIC.withMessage(message));
            });
        }
    }
}
