/*
 * Builds analytics events for an ad SDK and passes each one to a shared send path. Every public
 * report method fills a fresh Bundle. It starts with the common parameters and, for placement
 * events, the strategy and plan ids. It then adds fields looked up from DataRepository,
 * NetworkSelector and AdSessionTracker and calls dispatchEvent. Request, fill and fill error
 * events first check the strategy's shouldReport flag, and may only be logged locally or not at
 * all. Every report method catches any Throwable and prints it, so a failed lookup drops that one
 * event without reaching the caller.
 */
package ad.stats;

import android.os.Bundle;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;

import com.minovex.adsdk.common.AppHolder;
import com.minovex.adsdk.common.AdError2;
import util.AdLog;
import adcore.DebugFlags;
import core.EventDispatcher;
import app.ads.mediation.NetworkSelector;
import app.mixer.ConfigManager;
import util.MainThreadExecutor;
import util.MemoryInfo;
import util.PhaseTimer;
import util.SampleCounter;

/**
 * Holds no state of its own: every method is static, reads per-session values from the
 * AdSessionTracker singleton, and reads configuration from the other singletons it calls.
 */
public class AdEventReporter {

    /**
     * Adds the three keys every event carries. sdk_version is a fixed literal. ad_session_id comes
     * from AdSessionTracker, which creates it once and keeps it, so all events share it.
     * ad_version_code is stored as a string, not a number.
     */
    private static void putCommonParams(Bundle params) {
        params.putString("sdk_version",    "5.0.1.1");
        params.putString("ad_session_id",  AdSessionTracker.getInstance().getSessionId());
        params.putString("ad_version_code", String.valueOf(ConfigManager.getAdVersionCode()));
    }


    /**
     * Used by every event tied to a placement. It calls putCommonParams first, then adds the
     * strategy and plan ids. A null strategy throws here, and the caller's catch block then drops
     * the event.
     */
    private static void putStrategyParams(Bundle params, AdUnitGroup strategy) {
        putCommonParams(params);
        params.putString("strategy_id", strategy.getStrategyId());
        params.putString("plan_id",      strategy.getPlanId());
    }


    /**
     * Single exit for events that are really sent. When AdLog is enabled, the event is logged
     * under the real-send tag before sending. The send itself is wrapped in a lambda passed to
     * EventDispatcher.execute, which decides where and when sendEvent runs.
     */
    private static void dispatchEvent(String eventName, Bundle params) {
        if (AdLog.isEnabled()) {
            logEvent(eventName, params, true);
        }
        EventDispatcher.execute(() -> sendEvent(eventName, params));
    }


    /**
     * realSend only picks the log tag. True marks events that went through dispatchEvent; false
     * marks events built only for local logging because reporting is off for them. Nothing is sent
     * from here.
     */
    private static void logEvent(String eventName, Bundle params, boolean realSend) {
        String tag = realSend
                ? "ADSDK_ADEVENT_REAL_SEND"
                : "ADSDK_ADEVENT_NOT_SEND";
        AdLog.log(tag, AbCenterAnalyzeUtil.getEventLog(eventName, params));
    }

    /**
     * The only place an event leaves this class, and it is reached only through the lambda built
     * in dispatchEvent.
     */
    private static void sendEvent(String eventName, Bundle params) {
        AbCenterAnalyzeUtil.sendEvent(eventName, params);
    }


    /**
     * Reports SDK start-up with device and environment values. These include country, sample
     * number, RAM, mediation network, WebView and Play services versions, the strategy list, and
     * the config and init timings from PhaseTimer. An exception from any one of these lookups
     * aborts the whole event.
     */
    public static void reportCoreInit() {
        try {
            Bundle params = new Bundle();

            putCommonParams(params);

            params.putString("country", AbCenterUtil.getCountry(AppHolder.getInstance().getContext()));
            params.putInt("sample_number", SampleCounter.getSampleNumber());
            params.putDouble("RAM", MemoryInfo.getRam(AppHolder.getInstance().getContext()));
            params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
            params.putString("webview_version",
                    MainThreadExecutor.getWebViewVersion(AppHolder.getInstance().getContext()));
            params.putString("play_service_version",
                    MainThreadExecutor.getPlayServiceVersion(AppHolder.getInstance().getContext()));
            params.putString("strategy_id_list", DataRepository.getInstance().getStrategy());
            params.putDouble("config_cost", PhaseTimer.getConfigCost());
            params.putDouble("init_cost", PhaseTimer.getInitCost());


            dispatchEvent("adsdk_core_init", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The int error code is turned into a string, so error_code is a string key here just as in
     * reportConfigUpdateError and reportAdapterInitError.
     */
    public static void reportCoreInitError(int errorCode, String errorMsg) {
        try {
            Bundle params = new Bundle();

            putCommonParams(params);

            params.putString("error_code",    String.valueOf(errorCode));
            params.putString("error_message", errorMsg);
            params.putString("country", AbCenterUtil.getCountry(AppHolder.getInstance().getContext()));

            dispatchEvent("adsdk_core_init_error", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike reportCoreInitError, this carries the mediation network name instead of the country,
     * and it takes the error code already as a string.
     */
    public static void reportConfigUpdateError(String errorCode, String errorMessage) {
        try {
            Bundle params = new Bundle();

            putCommonParams(params);

            params.putString("error_code",     errorCode);
            params.putString("error_message",  errorMessage);
            params.putString("mediation",     NetworkSelector.getInstance().getNetworkName());

            dispatchEvent("adsdk_config_update_error", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * networkName is the adapter that failed to start. It is stored as primary_network next to the
     * mediation network currently chosen by NetworkSelector.
     */
    public static void reportAdapterInitError(String networkName, String errorCode, String message) {
        try {
            Bundle params = new Bundle();

            putCommonParams(params);

            params.putString("primary_network", networkName);
            params.putString("mediation",       NetworkSelector.getInstance().getNetworkName());
            params.putString("error_code",      errorCode);
            params.putString("error_message",   message);

            dispatchEvent("adsdk_adapter_init_error", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports how long a banner stayed shown; the caller measures duration and it is stored as
     * given. Position and show id come from AdSessionTracker and fall back to "void" when nothing
     * was recorded for the placement.
     */
    public static void reportBannerDuration(String placement, double duration) {
        try {
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(placement);

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putString("placement",  placement);
            params.putString("mediation",  NetworkSelector.getInstance().getNetworkName());

            // The position must be read before the show id, because show ids are stored under
            // placement followed by position. For example, placement "home" with position "top"
            // reads the key "hometop".
            String position = AdSessionTracker.getInstance().getPosition(placement);
            params.putString("position",     position);
            params.putString("ad_show_id",  AdSessionTracker.getInstance().getShowId(placement, position));

            params.putDouble("duration",   duration);

            dispatchEvent("adsdk_banner_duration", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Carries the same fields as reportBannerDuration without a duration; placement_type is always
     * the literal "banner", whatever the placement is.
     */
    public static void reportShowTiming(String placement) {
        try {
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(placement);

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putString("placement",  placement);
            params.putString("mediation",  NetworkSelector.getInstance().getNetworkName());

            String position = AdSessionTracker.getInstance().getPosition(placement);
            params.putString("position",     position);
            params.putString("ad_show_id",  AdSessionTracker.getInstance().getShowId(placement, position));
            params.putString("placement_type", "banner");

            dispatchEvent("adsdk_ad_show_timing", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The ad unit events share one pattern. Look up the unit and end with no event if the id is
     * unknown. Resolve the strategy from the unit's placement, merge the network's extra Bundle,
     * then add the fixed keys.
     */
    public static void reportAdShowError(
            String adUnitId, String adRequestId, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }

            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            // networkExt is merged after putStrategyParams, so keys in it such as strategy_id or
            // plan_id replace the values just set. It is merged before the fixed keys below, so
            // those keys win over the same names from the network.
            params.putAll(networkExt);

            params.putString("primary_network", adUnit.getPlatform().getName());
            params.putString("mediation",       NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",      adUnitId);
            params.putString("placement",       adUnit.getPlacementId());
            params.putString("ad_request_id",   adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());
            params.putString("position",     position);
            params.putString("ad_show_id",  AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(), position));

            dispatchEvent("adsdk_ad_show_error", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Built exactly like reportAdShowError and differs only in the event name, which marks that
     * the show callback arrived.
     */
    public static void reportShowCallback(
            String adUnitId, String adRequestId, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }

            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putAll(networkExt);

            params.putString("primary_network", adUnit.getPlatform().getName());
            params.putString("mediation",       NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",      adUnitId);
            params.putString("placement",       adUnit.getPlacementId());
            params.putString("ad_request_id",   adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());
            params.putString("position",     position);
            params.putString("ad_show_id",  AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(), position));

            dispatchEvent("adsdk_show_callback_received", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Built exactly like reportShowCallback and sent under the rewarded callback event name.
     */
    public static void reportRewardedCallback(
            String adUnitId, String adRequestId, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }

            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putAll(networkExt);

            params.putString("primary_network", adUnit.getPlatform().getName());
            params.putString("mediation",       NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",      adUnitId);
            params.putString("placement",       adUnit.getPlacementId());
            params.putString("ad_request_id",   adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());
            params.putString("position",     position);
            params.putString("ad_show_id",  AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(), position));

            dispatchEvent("adsdk_rewarded_callback_received", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Built like reportShowCallback, plus a default for secondary_ad_unit_id before sending.
     */
    public static void reportMediationCallback(
            String adUnitId, String adRequestId, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }

            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putAll(networkExt);

            params.putString("primary_network", adUnit.getPlatform().getName());
            params.putString("mediation",       NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",      adUnitId);
            params.putString("placement",       adUnit.getPlacementId());
            params.putString("ad_request_id",   adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());
            params.putString("position",     position);
            params.putString("ad_show_id",  AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(), position));

            // Only networkExt can have supplied secondary_ad_unit_id, so "void" marks that the
            // network gave none; a value it did supply is kept.
            if (!params.containsKey("secondary_ad_unit_id")) {
                params.putString("secondary_ad_unit_id", "void");
            }

            dispatchEvent("adsdk_mediation_callback_received", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the callback reports, this takes no network extras, so the event holds only the unit,
     * strategy and session fields.
     */
    public static void reportAdShow(String adUnitId, String adRequestId) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if( null == adUnit ) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putString("primary_network",adUnit.getPlatform().getName());
            params.putString("mediation",NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",adUnitId);
            params.putString("placement",  adUnit.getPlacementId());
            params.putString("ad_request_id",adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());

            params.putString("position",position);
            params.putString("ad_show_id", AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(),position));

            dispatchEvent("adsdk_ad_show",params);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Carries the same fields as reportAdShow plus the merged networkExt, with the fixed keys
     * overriding any same-named network keys.
     */
    public static void reportAdClick(String adUnitId, String adRequestId, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if( null == adUnit ) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putAll(networkExt);

            params.putString("primary_network",adUnit.getPlatform().getName());
            params.putString("mediation",NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",adUnitId);
            params.putString("placement",  adUnit.getPlacementId());
            params.putString("ad_request_id",adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());

            params.putString("position",position);
            params.putString("ad_show_id", AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(),position));

            dispatchEvent("adsdk_ad_click",params);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Adds a duration measured from the AdSessionTracker.markShowStart call for this ad unit id.
     */
    public static void reportAdClose(String adUnitId, String adRequestId, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if( null == adUnit ) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putAll(networkExt);

            params.putString("primary_network",adUnit.getPlatform().getName());
            params.putString("mediation",NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id",adUnitId);
            params.putString("placement",  adUnit.getPlacementId());
            params.putString("ad_request_id",adRequestId);

            String position = AdSessionTracker.getInstance().getPosition(adUnit.getPlacementId());

            params.putString("position",position);
            params.putString("ad_show_id", AdSessionTracker.getInstance().getShowId(adUnit.getPlacementId(),position));

            // Time since the show started, or -1 when no start was recorded
            long showStartTime = AdSessionTracker.getInstance().getShowStartTime(adUnitId);
            // The mixed long and double operands make the result a double: a show started at 1000
            // ms and closed at 4500 ms gives 3500.0, and a unit never marked gives -1.0. The start
            // time is never cleared, so a later close for the same unit measures from the same
            // start unless markShowStart runs again.
            params.putDouble("duration", showStartTime != -1L ? System.currentTimeMillis() - showStartTime : -1.0);

            dispatchEvent("adsdk_ad_close",params);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Request events can be switched off per strategy through shouldReport, and when they are, the
     * event is at most logged.
     */
    public static void reportAdRequest(String adUnitId, String adRequestId) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            if (!strategy.shouldReport()) {
                // Reporting is off for this strategy: the event is only logged locally
                if (DebugFlags.isDebug()) {
                    // Local logging here depends on DebugFlags.isDebug rather than
                    // AdLog.isEnabled. So with reporting off and debug off, the request leaves no
                    // trace at all.
                    Bundle params = new Bundle();

                    putStrategyParams(params, strategy);

                    params.putString("primary_network", adUnit.getPlatform().getName());
                    params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
                    params.putString("ad_unit_id", adUnitId);
                    params.putString("placement", adUnit.getPlacementId());
                    params.putString("ad_request_id", adRequestId);

                    logEvent("adsdk_ad_request", params, false);
                }
            } else {
                // Both branches build the same keys and differ only in whether the event is
                // dispatched or just logged.
                Bundle params = new Bundle();

                putStrategyParams(params, strategy);

                params.putString("primary_network", adUnit.getPlatform().getName());
                params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
                params.putString("ad_unit_id", adUnitId);
                params.putString("placement", adUnit.getPlacementId());
                params.putString("ad_request_id", adRequestId);

                dispatchEvent("adsdk_ad_request", params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * duration arrives as a long and is widened to a double when stored. The merged networkExt can
     * override strategy keys, as in the show events.
     */
    public static void reportAdFill(String adUnitId, String adRequestId, long duration, Bundle networkExt) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            if (!strategy.shouldReport()) {
                // Unlike reportAdRequest and reportAdFillError, the local-only path here is gated
                // by AdLog.isEnabled rather than DebugFlags.isDebug.
                if (AdLog.isEnabled()) {
                    Bundle params = new Bundle();

                    putStrategyParams(params, strategy);

                    params.putAll(networkExt);

                    params.putString("primary_network", adUnit.getPlatform().getName());
                    params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
                    params.putString("ad_unit_id", adUnitId);
                    params.putString("placement", adUnit.getPlacementId());
                    params.putString("ad_request_id", adRequestId);
                    params.putDouble("duration", duration);

                    logEvent("adsdk_ad_fill", params, false);
                }
            } else {
                Bundle params = new Bundle();

                putStrategyParams(params, strategy);

                params.putAll(networkExt);

                params.putString("primary_network", adUnit.getPlatform().getName());
                params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
                params.putString("ad_unit_id", adUnitId);
                params.putString("placement", adUnit.getPlacementId());
                params.putString("ad_request_id", adRequestId);
                params.putDouble("duration", duration);

                dispatchEvent("adsdk_ad_fill", params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportAdFillError(String adUnitId, String adRequestId,
                                         AdError2 err, long duration) {
        try {
            AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            if (adUnit == null) {
                new StringBuilder().append("stats ad show error ad unit not find  :").append(adUnitId);
                return;
            }
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(adUnit.getPlacementId());

            // An error equal to AdError2.NOT_REPORTED is never sent, even when the strategy allows
            // reporting. It takes the same local-only path as a strategy with reporting turned
            // off.
            if (!strategy.shouldReport() || err == AdError2.NOT_REPORTED) {
                if (DebugFlags.isDebug()) {
                    Bundle params = new Bundle();

                    putStrategyParams(params, strategy);

                    params.putString("primary_network", adUnit.getPlatform().getName());
                    params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
                    params.putString("ad_unit_id", adUnitId);
                    params.putString("placement", adUnit.getPlacementId());
                    params.putString("ad_request_id", adRequestId);
                    params.putDouble("duration", duration);

                    // Concatenating with an empty string turns the code into text, so a code of 3
                    // is stored as "3". A null err throws here, and the catch drops the event.
                    params.putString("error_code", "" + err.getCode());
                    params.putString("error_message", err.getMessage());

                    logEvent("adsdk_ad_fill_error", params, false);
                }
            } else {
                Bundle params = new Bundle();

                putStrategyParams(params, strategy);

                params.putString("primary_network", adUnit.getPlatform().getName());
                params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
                params.putString("ad_unit_id", adUnitId);
                params.putString("placement", adUnit.getPlacementId());
                params.putString("ad_request_id", adRequestId);
                params.putDouble("duration", duration);

                params.putString("error_code", "" + err.getCode());
                params.putString("error_message", err.getMessage());

                dispatchEvent("adsdk_ad_fill_error", params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a placement has an ad ready. The ad unit is looked up only when ready is
     * true; for not ready, primary_network, ad_unit_id and ad_request_id are all "void".
     */
    public static void reportAdReady(String placement, String adUnitId, boolean ready) {
        try {
            AdUnit adUnit = null;
            if (ready) {
                adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
            }

            // A ready result for an unknown unit id is dropped rather than sent with placeholder
            // values.
            if (ready && adUnit == null) {
                new StringBuilder().append("stats ad ready error ad unit not find  :").append(adUnitId);
                return;
            }

            // The strategy comes from the placement argument, not from the ad unit, so it is found
            // even when ready is false and no unit is involved.
            AdUnitGroup strategy = DataRepository.getInstance().getPlacement(placement);

            Bundle params = new Bundle();

            putStrategyParams(params, strategy);

            params.putString("primary_network", adUnit != null ? adUnit.getPlatform().getName() : "void");
            params.putString("mediation", NetworkSelector.getInstance().getNetworkName());
            params.putString("ad_unit_id", adUnit != null ? adUnit.getAdUnitId() : "void");
            params.putString("placement", placement);

            // getRequestId creates and stores a random id when the unit has none yet, so this
            // report can itself assign the id that later getRequestId calls for the unit return.
            params.putString("ad_request_id", adUnit != null ? AdSessionTracker.getInstance().getRequestId(adUnit.getAdUnitId()) : "void");

            String position = AdSessionTracker.getInstance().getPosition(placement);
            params.putString("position", position);
            params.putString("ad_show_id", AdSessionTracker.getInstance().getShowId(placement, position));

            params.putString("ready_status", ready ? "ready" : "not_ready");

            dispatchEvent("adsdk_ad_is_ready", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
