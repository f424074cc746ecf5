/*
 * Turns AppLovin MAX ad objects and errors into values the rest of the ad layer uses: `AdError2`
 * categories, and `Bundle`s of string, double and int fields that describe an ad, its failure or
 * its revenue. Empty or missing text fields become "void", so every bundle key always holds a
 * value. It also keeps a process-wide map of random UUID strings, which `getOrCreateId` and
 * `putId` share. It reads the stored UID2 token from `PrefsStore` and copies it onto each MAX ad
 * type as an extra parameter. Finally, it supplies a fixed set of activity class names.
 */
package app.ads.max;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

import adcore.PrefsStore;

import com.minovex.adsdk.common.AdError2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class MaxAdHelper {
  /**
   * Maps the concatenation `keyPrefix + keySuffix` to a random UUID string. Entries are only added
   * or replaced, never removed, so they last for the process. Because the key is a plain
   * concatenation, ("ab", "c") and ("a", "bc") share one entry.
   */
  private static final Map<String, String> uuidCache = new HashMap<>();

  /**
   * Sorts a MAX error into a small set of `AdError2` categories by its numeric code. Only four
   * codes get a dedicated category, and one of those categories is shared by two codes.
   */
  public static AdError2 mapError(MaxError error) {
    // A null error still produces a result, so callers never get null back.
    if (error == null) return AdError2.UNKNOWN.withMessage("unknown");

    int code = error.getCode();

    if (code == 204) return AdError2.NO_FILL;
    if (code == -1001) return AdError2.TIMEOUT;
    if (code == -1009 || code == -1000)
      return AdError2.NETWORK_ERROR;
    // Every unrecognised code falls here, with the code and the SDK message kept in the text. For
    // example, code -5001 with message "x" gives "errorCode=-5001 msg :x".
    return AdError2.UNKNOWN.withMessage("errorCode=" + code + " msg :" + error.getMessage());
  }

  /**
   * Builds a new `HashSet` on every call, so a caller can change its copy without affecting any
   * other caller. The names are plain strings, so this code needs none of those classes on the
   * classpath. Lookups match only the exact fully qualified name.
   */
  public static @NonNull HashSet<String> getActivityClassNames() {
    HashSet<String> activityClassNames = new HashSet<>();
    activityClassNames.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity");
    activityClassNames.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity");
    activityClassNames.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity");
    activityClassNames.add("com.five_corp.ad.AdActivity");
    activityClassNames.add("com.yandex.mobile.ads.common.AdActivity");
    activityClassNames.add("com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity");
    activityClassNames.add("io.bidmachine.nativead.view.VideoPlayerActivity");
    activityClassNames.add("io.bidmachine.rendering.ad.fullscreen.FullScreenActivity");
    activityClassNames.add("com.my.target.common.MyTargetActivity");
    activityClassNames.add("com.inmobi.ads.rendering.InMobiAdActivity");
    activityClassNames.add("com.maticoo.sdk.core.imp.video.VideoAdActivity2");
    activityClassNames.add("com.maticoo.sdk.core.imp.interact.InteractAdActivity");
    activityClassNames.add("com.maticoo.sdk.core.imp.interstitial.InterstitialAdActivity");
    activityClassNames.add("com.maticoo.sdk.core.imp.interstitial.InterstitialMActivity");
    activityClassNames.add("com.maticoo.sdk.core.imp.splash.SplashAdActivity");
    activityClassNames.add("com.maticoo.sdk.core.ActionActivity");
    activityClassNames.add("sg.bigo.ads.ad.splash.AdSplashActivity");
    activityClassNames.add("sg.bigo.ads.ad.splash.LandscapeAdSplashActivity");
    activityClassNames.add("sg.bigo.ads.controller.form.AdFormActivity");
    activityClassNames.add("sg.bigo.ads.api.AdActivity");
    activityClassNames.add("sg.bigo.ads.api.LandingStyleableActivity");
    activityClassNames.add("sg.bigo.ads.api.LandscapeAdActivity");
    activityClassNames.add("sg.bigo.ads.api.CompanionAdActivity");
    activityClassNames.add("sg.bigo.ads.api.LandscapeCompanionAdActivity");
    activityClassNames.add("sg.bigo.ads.core.mraid.MraidVideoActivity");
    activityClassNames.add("com.unity3d.services.ads.adunit.AdUnitActivity");
    activityClassNames.add("com.unity3d.services.ads.adunit.AdUnitTransparentActivity");
    activityClassNames.add("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity");
    activityClassNames.add("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity");
    activityClassNames.add("com.unity3d.ads.adplayer.FullScreenWebViewDisplay");
    activityClassNames.add("com.vungle.ads.internal.ui.VungleActivity");
    activityClassNames.add("com.chartboost.sdk.view.CBImpressionActivity");
    activityClassNames.add("com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity");
    activityClassNames.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
    activityClassNames.add("com.applovin.adview.AppLovinFullscreenActivity");
    activityClassNames.add("com.applovin.sdk.AppLovinWebViewActivity");
    activityClassNames.add("com.applovin.mediation.hybridAds.MaxHybridMRecAdActivity");
    activityClassNames.add("com.applovin.mediation.hybridAds.MaxHybridNativeAdActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerDetailActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerMultiAdActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerAdUnitsListActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerAdUnitDetailActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerCmpNetworksListActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerTcfConsentStatusesListActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerTcfInfoListActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerTcfStringActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerTestLiveNetworkActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerTestModeNetworkActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerUnifiedFlowActivity");
    activityClassNames.add("com.applovin.mediation.MaxDebuggerWaterfallKeywordsActivity");
    activityClassNames.add("com.applovin.creative.MaxCreativeDebuggerActivity");
    activityClassNames.add("com.applovin.creative.MaxCreativeDebuggerDisplayedAdActivity");
    activityClassNames.add("com.mobilefuse.sdk.MobileFuseFullscreenActivity");
    activityClassNames.add("com.mobilefuse.sdk.MobileFuseFullscreenTransparentActivity");
    activityClassNames.add("com.mobilefuse.sdk.experimental.NativeInterstitialActivity");
    activityClassNames.add("com.facebook.ads.AudienceNetworkActivity");
    activityClassNames.add("com.google.android.gms.ads.AdActivity");
    activityClassNames.add("com.google.android.gms.ads.OutOfContextTestingActivity");
    activityClassNames.add("com.google.android.gms.ads.NotificationHandlerActivity");
    activityClassNames.add("com.android.billingclient.api.ProxyBillingActivity");
    activityClassNames.add("com.android.billingclient.api.ProxyBillingActivityV2");
    activityClassNames.add("com.google.android.gms.common.api.GoogleApiActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageLink2Activity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTInterstitialActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.TTInterstitialExpressActivity");
    activityClassNames.add("com.bytedance.sdk.openadsdk.activity.AdActivity");
    activityClassNames.add("com.smaato.sdk.rewarded.view.RewardedInterstitialAdActivity");
    activityClassNames.add("com.smaato.sdk.interstitial.view.InterstitialAdActivity");
    activityClassNames.add("com.smaato.sdk.core.browser.SmaatoSdkBrowserActivity");
    activityClassNames.add("com.mobilefuse.sdk.ad.rendering.splashad.MobileFuseSplashAdActivity");
    activityClassNames.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
    activityClassNames.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
    activityClassNames.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
    activityClassNames.add("net.pubnative.lite.sdk.consent.UserConsentActivity");
    activityClassNames.add("net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity");
    activityClassNames.add("net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity");
    activityClassNames.add("net.pubnative.lite.sdk.rewarded.activity.MraidRewardedActivity");
    activityClassNames.add("net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity");
    activityClassNames.add("net.pubnative.lite.sdk.contentinfo.AdFeedbackActivity");
    activityClassNames.add("com.ironsource.sdk.controller.ControllerActivity");
    activityClassNames.add("com.ironsource.sdk.controller.InterstitialActivity");
    activityClassNames.add("com.ironsource.sdk.controller.OpenUrlActivity");
    activityClassNames.add("com.ironsource.mediationsdk.testSuite.TestSuiteActivity");
    activityClassNames.add("com.amazon.device.ads.DTBInterstitialActivity");
    activityClassNames.add("com.amazon.device.ads.DTBAdActivity");
    activityClassNames.add("com.amazon.aps.ads.activity.ApsInterstitialActivity");
    activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
    activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
    activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
    activityClassNames.add("com.fyber.inneractive.sdk.activities.InternalStoreWebpageActivity");
    activityClassNames.add("com.fyber.inneractive.sdk.activities.FyberReportAdActivity");
    activityClassNames.add("com.mbridge.msdk.interstitial.view.MBInterstitialActivity");
    activityClassNames.add("com.mbridge.msdk.reward.player.MBRewardVideoActivity");
    activityClassNames.add("com.mbridge.msdk.activity.MBCommonActivity");
    activityClassNames.add("com.mbridge.msdk.out.LoadingActivity");
    activityClassNames.add("com.explorestack.iab.mraid.MraidActivity");
    activityClassNames.add("com.explorestack.iab.mraid.MraidDialogActivity");
    activityClassNames.add("com.explorestack.iab.vast.activity.VastActivity");
    return activityClassNames;
  }

  /**
   * Returns the same UUID for a key until `putId` replaces it. For example, the first call with
   * ("banner", "_1") creates and stores a UUID for "banner_1", and later calls with the same pair
   * return that stored value.
   */
  public static String getOrCreateId(String keyPrefix, String keySuffix) {
    if (!uuidCache.containsKey(keyPrefix + keySuffix))
      uuidCache.put(keyPrefix + keySuffix, UUID.randomUUID().toString());
      return uuidCache.get(keyPrefix + keySuffix);
  }

  /**
   * Starts from `buildAdBundle`, so `ad` must not be null even when `error` is. The four error
   * keys are always present. A null error fills them with "void", and numeric codes are stored as
   * strings.
   */
  public static Bundle buildErrorBundle(MaxAd ad, String requestId, MaxError error) {
    Bundle b = buildAdBundle(ad, requestId);
    if (error == null) {
      b.putString("error_code", "void");
      b.putString("error_message", "void");
      b.putString("secondary_error_code", "void");
      b.putString("secondary_error_message", "void");
      return b;
    }
    b.putString("error_code", String.valueOf(error.getCode()));
    b.putString("error_message", orVoid(error.getMessage()));
    // These fields come from the mediated network's own error and sit beside the MAX-level code
    // and message above.
    b.putString("secondary_error_code", String.valueOf(error.getMediatedNetworkErrorCode()));
    b.putString("secondary_error_message", orVoid(error.getMediatedNetworkErrorMessage()));
    return b;
  }

  /**
   * `ad` must not be null. Creative id, network name and placement pass through `orVoid`, so null
   * or empty values become "void".
   */
  public static Bundle buildAdBundle(MaxAd ad, String requestId) {
    Bundle b = new Bundle();
    b.putString("creative_id", orVoid(ad.getCreativeId()));
    b.putString("secondary_network", orVoid(ad.getNetworkName()));
    // `requestId` is used only when it is non-empty and the network name contains "amazon".
    // Otherwise the network placement is used. For example, network "Amazon Publisher Services"
    // with `requestId` "r1" gives "r1", and any other network with "r1" gives its placement.
    b.putString(
        "secondary_ad_unit_id",
        TextUtils.isEmpty(requestId) || !isAmazonNetwork(ad)
            ? orVoid(ad.getNetworkPlacement())
            : requestId);
    return b;
  }

  /**
   * Carries the raw revenue as a double, labels it with the fixed currency "USD", and converts
   * MAX's precision text to an int through `toPrecision`. `ad` must not be null.
   */
  public static Bundle buildRevenueBundle(MaxAd ad, String requestId) {
    Bundle b = new Bundle();
    b.putDouble("ad_value", ad.getRevenue());
    b.putString("currency", "USD");
    b.putInt("precision", toPrecision(ad.getRevenuePrecision()));
    b.putString("secondary_network", orVoid(ad.getNetworkName()));
    b.putString("creative_id", orVoid(ad.getCreativeId()));
    // Picks the same value as in `buildAdBundle`, so the ad and revenue bundles agree for the same
    // ad and `requestId`.
    b.putString(
        "secondary_ad_unit_id",
        TextUtils.isEmpty(requestId) || !isAmazonNetwork(ad)
            ? orVoid(ad.getNetworkPlacement())
            : requestId);
    return b;
  }

  /**
   * Ranks precision as "exact" 3, "publisher_defined" 2, "estimated" 1, and "undisclosed" 0.
   * `TextUtils.equals` accepts null, so null or any other text also gives 0.
   */
  private static int toPrecision(String maxPrecision) {
    if (TextUtils.equals("publisher_defined", maxPrecision)) return 2;
    if (TextUtils.equals("exact", maxPrecision)) return 3;
    if (TextUtils.equals("estimated", maxPrecision)) return 1;
    if (TextUtils.equals("undisclosed", maxPrecision)) return 0;
    return 0;
  }

  /**
   * Returns an empty string, never null, when `context` is null or no token is stored. Callers can
   * therefore test with `TextUtils.isEmpty` alone.
   */
  public static String getUid2Token(Context context) {
    if (context == null) return "";
    return PrefsStore.get(context).getString("uid2_token", "");
  }

  /**
   * Returns true only when "retryType" is present and equals 0; a missing key or null value gives
   * false. `params` must not be null, and a value that is not an `Integer` throws
   * `ClassCastException`. The comparison unboxes, so it checks the int value rather than identity.
   */
  public static boolean isNoRetry(Map<String, Object> params) {
    Integer retryType = ((Integer) params.get("retryType"));
    if (retryType == null) return false;
    return retryType == 0;
  }
  /**
   * Unlike `getOrCreateId`, returns a new UUID on each call and stores nothing.
   */
  public static String randomUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Treats null and "" alike, so a bundle field filled through this method is never empty.
   */
  private static String orVoid(String s) {
    return TextUtils.isEmpty(s) ? "void" : s;
  }

  /**
   * A case-insensitive substring test on the network name. A missing name becomes "void", which
   * does not contain "amazon", so the result is false.
   */
  public static boolean isAmazonNetwork(MaxAd ad) {
    String n = orVoid(ad.getNetworkName()).toLowerCase();
    return n.contains("amazon");
  }
  /**
   * Replaces any existing entry without checking, so the next `getOrCreateId` for the same pair
   * returns this new UUID.
   */
  public static void putId(String keyPrefix, String keySuffix) {
    uuidCache.put(keyPrefix + keySuffix, UUID.randomUUID().toString());
  }
  /**
   * All five `attachUid2To...` methods follow the same pattern. A null target is skipped, and the
   * "uid2_token" extra parameter is set only when a non-empty token is stored. A missing token
   * therefore never sends an empty value, and a null context behaves like a missing token.
   */
  public static void attachUid2ToAppOpen(Context ctx, MaxAppOpenAd ad) {
    if (ad == null) return;
    String token = getUid2Token(ctx);
    if (!TextUtils.isEmpty(token)) {
      ad.setExtraParameter("uid2_token", token);
    }
  }
  public static void attachUid2ToInterstitial(Context ctx, MaxInterstitialAd ad) {
    if (ad == null) return;
    String token = getUid2Token(ctx);
    if (!TextUtils.isEmpty(token)) {
      ad.setExtraParameter("uid2_token", token);
    }
  }
  public static void attachUid2ToBanner(Context ctx, MaxAdView adView) {
    if (adView == null) return;
    String token = getUid2Token(ctx);
    if (!TextUtils.isEmpty(token)) {
      adView.setExtraParameter("uid2_token", token);
    }
  }
  public static void attachUid2ToNative(Context ctx, MaxNativeAdLoader builder) {
    if (builder == null) return;
    String token = getUid2Token(ctx);
    if (!TextUtils.isEmpty(token)) {
      builder.setExtraParameter("uid2_token", token);
    }
  }
  public static void attachUid2ToRewarded(Context ctx, MaxRewardedAd ad) {
    if (ad == null) return;
    String token = getUid2Token(ctx);
    if (!TextUtils.isEmpty(token)) {
      ad.setExtraParameter("uid2_token", token);
    }
  }
}
