/*
 * Bridges the common MediationAdapter load, show, pause and resume calls to AppLovin MAX ad
 * objects, leaving creation, validity checks and display to subclasses through the abstract
 * create, isAdValid and display methods. Each attrId owns one pooled MAX object in adObjects. The
 * first load creates it, either directly when sdkInitialized is set or after loadWithCallback
 * reports readiness; later loads reuse it by calling loadAd again, except banners, which are not
 * reloaded. Show calls fail with NULL_AD when nothing is pooled. Native ads come in through
 * storeLoadedAd, and showNative then moves them from loadedAds to shownAds, destroying the
 * previously shown ad through the loader.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.MediationAdapter;

import app.ads.max.MaxAdHelper;

import model.AdRequest;
import model.BannerSize;

import util.AdLog;
import com.minovex.adsdk.common.AdError2;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 中介适配器
 */
public abstract class MaxMediationAdapter extends MediationAdapter {

    /**
     * 广告对象池
     */
    private final Map<String, Object> adObjects = new HashMap<>();
    /**
     * Latest loaded native MaxAd per attrId, written by storeLoadedAd and removed by showNative,
     * so each stored ad is shown at most once.
     */
    protected final Map<String, MaxAd> loadedAds = new HashMap<>();
    /**
     * Native ad currently on screen per attrId; showNative destroys it through the loader when the
     * next one is shown.
     */
    protected final Map<String, MaxAd> shownAds = new HashMap<>();

    /**
     * Both conditions are needed: an object is pooled from the first successful create, but only
     * the subclass's isAdValid can tell whether it holds a usable ad.
     */
    @Override
    public boolean isReady(@NonNull String attrId) {
        return adObjects.containsKey(attrId) && isAdValid(adObjects.get(attrId));
    }

    /**
     * Returns false as soon as any object has been pooled for attrId, whether or not its load has
     * finished or succeeded; a null create result leaves it true.
     */
    @Override
    public boolean canLoad(@NonNull String attrId) {
        return !adObjects.containsKey(attrId);
    }

    @Override
    public void load(@NonNull AdRequest adRequest, @Nullable Adapter.LoadCallback loadCallback) {
        super.load(adRequest, loadCallback);
        String attrId = adRequest.getAdUnitId();
        // Params are saved and the callback registered before any load begins, so events raised by
        // that load can look them up by attrId.
        saveParams(attrId, buildParams(adRequest));
        loadCallbacks.put(attrId, loadCallback);
        // Precondition: an attrId is used with one format only, because the pooled object is cast
        // to MaxAppOpenAd here and any other type would throw ClassCastException.
        if (adObjects.containsKey(attrId)) {
            AdLog.log("ADSDK_MaxMediationAdapter", "MaxAppOpenAd is not null, only need to load");
            MaxAppOpenAd ad = (MaxAppOpenAd) adObjects.get(attrId);
            if (ad != null) {
                MaxAdHelper.attachUid2ToAppOpen(getAppContext(), ad);
                ad.loadAd();
            }
            // The load start is reported as soon as the reload is started.
            notifyLoadStart(attrId, getRequestId(attrId));
            return;
        }
        // When the inherited sdkInitialized flag is false, the request waits in loadWithCallback,
        // and onAppOpenReady then either creates the ad or reports the given error as a load
        // failure.
        if (sdkInitialized) {
            loadAppOpenAd(attrId, adRequest.getParams());
        } else {
            loadWithCallback(attrId, (ready, error) -> onAppOpenReady(attrId, adRequest, ready, error));
        }
    }

    @Override
    public void loadBanner(@NonNull AdRequest adRequest, @NonNull BannerSize bannerSize, @Nullable Adapter.LoadCallback loadCallback) {
        super.loadBanner(adRequest, bannerSize, loadCallback);
        String attrId = adRequest.getAdUnitId();
        // Unlike the other formats, params are not saved here. A banner that is already pooled is
        // not reloaded and reports no load start; only its callback is replaced.
        loadCallbacks.put(attrId, loadCallback);
        if (adObjects.containsKey(attrId)) {
            AdLog.log("ADSDK_MaxMediationAdapter", "MaxBannerAd is not null, not need to load");
        } else {
            if (sdkInitialized) {
                loadBannerAd(attrId, bannerSize, adRequest.getParams());
            } else {
                loadWithCallback(attrId, (ready, error) -> onBannerReady(attrId, bannerSize, adRequest, ready, error));
            }
        }
    }

    @Override
    public void loadInterstitial(@NonNull AdRequest adRequest, @Nullable Adapter.LoadCallback loadCallback) {
        super.loadInterstitial(adRequest, loadCallback);
        String attrId = adRequest.getAdUnitId();
        saveParams(attrId, buildParams(adRequest));
        loadCallbacks.put(attrId, loadCallback);
        // The same MaxInterstitialAd instance loads again after MaxAdHelper attaches UID2 data to
        // it, rather than a new instance being created.
        if (adObjects.containsKey(attrId)) {
            AdLog.log("ADSDK_MaxMediationAdapter", "MaxInterstitialAd is not null, only need to load");
            MaxInterstitialAd ad = (MaxInterstitialAd) adObjects.get(attrId);
            if (ad != null) {
                MaxAdHelper.attachUid2ToInterstitial(getAppContext(), ad);
                ad.loadAd();
            }
            notifyLoadStart(attrId, getRequestId(attrId));
            return;
        }
        if (sdkInitialized) {
            loadInterstitialAd(attrId, adRequest.getParams());
        } else {
            loadWithCallback(attrId, (ready, error) -> onInterstitialReady(attrId, adRequest, ready, error));
        }
    }

    @Override
    public void loadNative(@NonNull AdRequest adRequest, @Nullable Adapter.LoadCallback loadCallback) {
        super.loadNative(adRequest, loadCallback);
        String attrId = adRequest.getAdUnitId();
        saveParams(attrId, buildParams(adRequest));
        loadCallbacks.put(attrId, loadCallback);
        // Reusing the pooled loader means each new native ad arrives through the same
        // MaxNativeAdLoader that showNative later uses to destroy the previous one.
        if (adObjects.containsKey(attrId)) {
            AdLog.log("ADSDK_MaxMediationAdapter", "MaxNativeAdLoader is not null, not need to load");
            MaxNativeAdLoader loader = (MaxNativeAdLoader) adObjects.get(attrId);
            if (loader != null) {
                MaxAdHelper.attachUid2ToNative(getAppContext(), loader);
                loader.loadAd();
            }
            notifyLoadStart(attrId, getRequestId(attrId));
            return;
        }
        if (sdkInitialized) {
            loadNativeAd(attrId, adRequest.getParams());
        } else {
            loadWithCallback(attrId, (ready, error) -> onNativeReady(attrId, adRequest, ready, error));
        }
    }

    @Override
    public void loadRewarded(@NonNull AdRequest adRequest, @Nullable Adapter.LoadCallback loadCallback) {
        super.loadRewarded(adRequest, loadCallback);
        String attrId = adRequest.getAdUnitId();
        saveParams(attrId, buildParams(adRequest));
        loadCallbacks.put(attrId, loadCallback);
        // Same reuse path as interstitials; the cast requires that this attrId has only ever been
        // loaded as rewarded.
        if (adObjects.containsKey(attrId)) {
            AdLog.log("ADSDK_MaxMediationAdapter", "MaxRewardedAd is not null, only need to load");
            MaxRewardedAd ad = (MaxRewardedAd) adObjects.get(attrId);
            if (ad != null) {
                MaxAdHelper.attachUid2ToRewarded(getAppContext(), ad);
                ad.loadAd();
            }
            notifyLoadStart(attrId, getRequestId(attrId));
            return;
        }
        if (sdkInitialized) {
            loadRewardedAd(attrId, adRequest.getParams());
        } else {
            loadWithCallback(attrId, (ready, error) -> onRewardedReady(attrId, adRequest, ready, error));
        }
    }

    @Override
    public void pause(@NonNull String attrId) {
        super.pause(attrId);
        Object ad = adObjects.get(attrId);
        // Nothing pooled means nothing to pause; only a pooled MaxAdView is passed on, and other
        // formats are ignored.
        if (ad == null) {
            return;
        }
        if (ad instanceof MaxAdView) {
            pauseBannerView((MaxAdView) ad);
        }
    }

    @Override
    public void resume(@NonNull String attrId) {
        super.resume(attrId);
        // Mirrors pause: only a pooled MaxAdView is resumed.
        Object ad = adObjects.get(attrId);
        if (ad == null) {
            return;
        }
        if (ad instanceof MaxAdView) {
            resumeBannerView((MaxAdView) ad);
        }
    }

    @Override
    public void showAppOpen(@NonNull String attrId, @Nullable Adapter.ShowCallback showCallback) {
        super.showAppOpen(attrId, showCallback);
        // The callback is registered before the pool check so that notifyShowFailed can reach it
        // when nothing is pooled.
        showCallbacks.put(attrId, showCallback);
        if (!adObjects.containsKey(attrId)) {
            notifyShowFailed(attrId, AdError2.NULL_AD.withMessage("ad is null"));
            return;
        }
        // No isReady check is made here; displayAppOpenAd receives the pooled object even if
        // isAdValid would reject it.
        MaxAppOpenAd ad = (MaxAppOpenAd) adObjects.get(attrId);
        displayAppOpenAd(attrId, ad);
    }

    @Override
    public void showBanner(@NonNull String attrId, @NonNull ViewGroup adContainer, @Nullable Adapter.ShowCallback showCallback) {
        super.showBanner(attrId, adContainer, showCallback);
        showCallbacks.put(attrId, showCallback);
        if (!adObjects.containsKey(attrId)) {
            notifyShowFailed(attrId, AdError2.NULL_AD.withMessage("ad is null"));
            return;
        }
        // The pooled MaxAdView is handed with the caller's container to displayBanner, which does
        // the actual placement.
        MaxAdView ad = (MaxAdView) adObjects.get(attrId);
        displayBanner(attrId, ad, adContainer);
    }

    @Override
    public void showInterstitial(@NonNull String attrId, @Nullable Adapter.ShowCallback showCallback) {
        super.showInterstitial(attrId, showCallback);
        showCallbacks.put(attrId, showCallback);
        if (!adObjects.containsKey(attrId)) {
            notifyShowFailed(attrId, AdError2.NULL_AD.withMessage("ad is null"));
            return;
        }
        MaxInterstitialAd ad = (MaxInterstitialAd) adObjects.get(attrId);
        displayInterstitial(attrId, ad);
    }

    @Override
    public void showRewarded(@NonNull String attrId, @Nullable Adapter.ShowCallback showCallback) {
        super.showRewarded(attrId, showCallback);
        showCallbacks.put(attrId, showCallback);
        if (!adObjects.containsKey(attrId)) {
            notifyShowFailed(attrId, AdError2.NULL_AD.withMessage("ad is null"));
            return;
        }
        MaxRewardedAd ad = (MaxRewardedAd) adObjects.get(attrId);
        displayRewarded(attrId, ad);
    }

    @Override
    public void showNative(@NonNull String attrId, @NonNull ViewGroup adContainer, int templateResId, @Nullable Adapter.ShowCallback showCallback) {
        super.showNative(attrId, adContainer, templateResId, showCallback);
        showCallbacks.put(attrId, showCallback);
        // Two failure cases: no loader is pooled ("ad loader is null"), or a loader is pooled but
        // loadedAds holds no unshown ad ("native ad is null").
        if (!adObjects.containsKey(attrId)) {
            notifyShowFailed(attrId, AdError2.NULL_AD.withMessage("ad loader is null"));
            return;
        }
        MaxNativeAdLoader loader = (MaxNativeAdLoader) adObjects.get(attrId);
        // Removing consumes the ad. Example: loading A and showing gives shownAds {id: A}; loading
        // B and showing destroys A and gives {id: B}; a third show without a new load fails, and B
        // stays recorded as shown.
        MaxAd ad = loadedAds.remove(attrId);
        if (ad == null) {
            notifyShowFailed(attrId, AdError2.NULL_AD.withMessage("native ad is null"));
            return;
        }
        // The old ad is destroyed only after a new one has been taken from loadedAds, so a failed
        // show never destroys the ad currently recorded as shown.
        MaxAd shownAd = shownAds.remove(attrId);
        if (shownAd != null) {
            loader.destroy(shownAd);
        }
        shownAds.put(attrId, ad);
        displayNative(attrId, loader, ad, adContainer, templateResId);
    }

    /**
     * Completion for a load deferred until SDK readiness: success creates and pools the ad, and
     * failure reports the given error with the current request id. onBannerReady,
     * onInterstitialReady, onRewardedReady and onNativeReady follow the same pattern.
     */
    private void onAppOpenReady(@NonNull String attrId, @NonNull AdRequest adRequest, boolean success, AdError2 error) {
        if (success) {
            loadAppOpenAd(attrId, adRequest.getParams());
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), error);
        }
    }

    private void onBannerReady(@NonNull String attrId, @NonNull BannerSize bannerSize, @NonNull AdRequest adRequest, boolean success, AdError2 error) {
        if (success) {
            loadBannerAd(attrId, bannerSize, adRequest.getParams());
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), error);
        }
    }

    private void onInterstitialReady(@NonNull String attrId, @NonNull AdRequest adRequest, boolean success, AdError2 error) {
        if (success) {
            loadInterstitialAd(attrId, adRequest.getParams());
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), error);
        }
    }

    private void onRewardedReady(@NonNull String attrId, @NonNull AdRequest adRequest, boolean success, AdError2 error) {
        if (success) {
            loadRewardedAd(attrId, adRequest.getParams());
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), error);
        }
    }

    private void onNativeReady(@NonNull String attrId, @NonNull AdRequest adRequest, boolean success, AdError2 error) {
        if (success) {
            loadNativeAd(attrId, adRequest.getParams());
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), error);
        }
    }

    /**
     * 创建 APP OPEN 广告
     */
    public abstract MaxAppOpenAd createAppOpenAd(String attrId, Map<String, Object> map);

    /**
     * 创建 Banner 广告
     */
    public abstract MaxAdView createBannerAd(String attrId, BannerSize bannerSize, Map<String, Object> map);

    /**
     * 创建 Inter 广告
     */
    public abstract MaxInterstitialAd createInterstitialAd(String attrId, Map<String, Object> map);

    /**
     * 创建 Native 广告加载器
     */
    public abstract MaxNativeAdLoader createNativeAdLoader(String attrId, Map<String, Object> map);

    /**
     * 创建 Reward 广告
     */
    public abstract MaxRewardedAd createRewardedAd(String attrId, Map<String, Object> map);

    /**
     * 获取加载的广告对象，判断可用性
     */
    public abstract boolean isAdValid(Object adObject);

    /**
     * 显示 APP OPEN 广告，子类必须实现
     *
     * @param attrId 广告id，用于关联广告的加载展示信息
     * @param ad 广告对象
     */
    public abstract void displayAppOpenAd(String attrId, MaxAppOpenAd ad);

    /**
     * 显示 Banner 广告，子类必须实现
     *
     * @param attrId 广告id，用于关联广告的加载展示信息
     * @param ad 广告对象
     */
    public abstract void displayBanner(String attrId, MaxAdView ad, ViewGroup container);

    /**
     * 显示 Inter 广告，子类必须实现
     *
     * @param attrId 广告id，用于关联广告的加载展示信息
     * @param ad 广告对象
     */
    public abstract void displayInterstitial(String attrId, MaxInterstitialAd ad);

    /**
     * 显示 Native 广告，子类必须实现
     *
     * @param attrId 广告id，用于关联广告的加载展示信息
     * @param ad 广告对象
     */
    public abstract void displayNative(String attrId, MaxNativeAdLoader adLoader, MaxAd ad, ViewGroup container, int templateResId);

    /**
     * 显示 Rewarded 广告，子类必须实现
     *
     * @param attrId 广告id，用于关联广告的加载展示信息
     * @param ad 广告对象
     */
    public abstract void displayRewarded(String attrId, MaxRewardedAd ad);

    /**
     * pause banner 广告，子类必须实现
     *
     * @param ad 广告对象
     */
    public abstract void pauseBannerView(MaxAdView ad);

    /**
     * resume banner 广告，子类必须实现
     *
     * @param ad 广告对象
     */
    public abstract void resumeBannerView(MaxAdView ad);

    /**
     * 加载封装后的AppOpen广告
     */
    private void loadAppOpenAd(String attrId, Map<String, Object> map) {
        // Only a non-null object is pooled. A null result is reported as NULL_AD and leaves the
        // attrId unpooled, so canLoad stays true and the next load tries creating again.
        MaxAppOpenAd appOpenAd = createAppOpenAd(attrId, map);
        if (appOpenAd != null) {
            adObjects.put(attrId, appOpenAd);
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), AdError2.NULL_AD.withMessage("maxAppOpenAd is null"));
        }
    }

    /**
     * 加载封装后的Banner广告
     */
    private void loadBannerAd(String attrId, BannerSize bannerSize, Map<String, Object> map) {
        // Same rule as app open: a null MaxAdView becomes a NULL_AD load failure and nothing is
        // pooled.
        MaxAdView adView = createBannerAd(attrId, bannerSize, map);
        if (adView != null) {
            adObjects.put(attrId, adView);
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), AdError2.NULL_AD.withMessage("MaxAdView is null"));
        }
    }

    /**
     * 加载封装后的Interstitial广告
     */
    private void loadInterstitialAd(String attrId, Map<String, Object> map) {
        // A null interstitial is reported as a failure and not pooled, so a later loadInterstitial
        // goes through creation again.
        MaxInterstitialAd interstitialAd = createInterstitialAd(attrId, map);
        if (interstitialAd != null) {
            adObjects.put(attrId, interstitialAd);
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), AdError2.NULL_AD.withMessage("maxInterstitialAd is null"));
        }
    }

    /**
     * 加载封装后的Rewarded广告
     */
    private void loadRewardedAd(String attrId, Map<String, Object> map) {
        // A null rewarded ad is reported as a failure and not pooled, so a later loadRewarded goes
        // through creation again.
        MaxRewardedAd rewardedAd = createRewardedAd(attrId, map);
        if (rewardedAd != null) {
            adObjects.put(attrId, rewardedAd);
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), AdError2.NULL_AD.withMessage("MaxRewardedAd is null"));
        }
    }

    /**
     * 加载封装后的Native广告
     */
    private void loadNativeAd(String attrId, Map<String, Object> map) {
        // Only the loader is pooled here; loaded native ads are kept separately in loadedAds via
        // storeLoadedAd.
        MaxNativeAdLoader adLoader = createNativeAdLoader(attrId, map);
        if (adLoader != null) {
            adObjects.put(attrId, adLoader);
        } else {
            notifyLoadFailed(attrId, getRequestId(attrId), AdError2.NULL_AD.withMessage("MaxNativeAd is null"));
        }
    }

    /**
     * Storing before notifyLoadSuccess means the ad is already in loadedAds when listeners react. A
     * second call for the same attrId overwrites an unshown ad.
     */
    public void storeLoadedAd(@NonNull String attrId, @Nullable String adUnitId, @NonNull MaxAd ad, Bundle extras) {
        loadedAds.put(attrId, ad);
        notifyLoadSuccess(attrId, adUnitId, extras);
    }
}
