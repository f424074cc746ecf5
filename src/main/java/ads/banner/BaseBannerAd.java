/*
 * Renders one banner ad unit into a caller-supplied container, and pauses or resumes the platform
 * adapter's refresh as the container's Activity pauses and resumes. renderInto holds the container
 * weakly and starts a new show session when the container changes. It then hands rendering to the
 * subclass's renderBanner through createBanner, and onLoadSuccess re-enters renderInto while the
 * held container is still empty. autoRefreshPaused and lastLoadTime are shared by the start and
 * stop paths, so each visible period is reported once as a duration. release detaches everything
 * when the owning Activity is destroyed.
 */
package ads.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;

import com.minovex.adsdk.common.AdError2;
import util.AdLog;
import ad.stats.AdEventReporter;
import ad.stats.AdSessionTracker;
import ad.stats.AdUnit;
import ads.strategy.MaxStrategy;
import app.adsdk.AdapterRepository;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BaseBannerAd extends MaxStrategy {

    /**
     * Held weakly so this object does not keep the container, and through its context the
     * Activity, reachable; getContainer yields null once it is collected or after release.
     */
    private WeakReference<ViewGroup> bannerContainer;
    /**
     * True from stopAutoRefresh until startAutoRefresh or the next createBanner clears it, which
     * makes a repeated pause do nothing.
     */
    private boolean autoRefreshPaused;
    /**
     * Start time in milliseconds of the current visible period, set by renderInto and
     * startAutoRefresh and read by stopAutoRefresh for the duration report.
     */
    private long lastLoadTime;

    public BaseBannerAd(String groupName) {
        super(groupName);
    }

    /**
     * Resolves the Activity from the container's context, unwrapping one ContextWrapper level; a
     * context that is neither kind makes the cast throw, which is caught and gives null.
     */
    private Activity getActivity() {
        try {
            View view = getContainer();
            if (view == null) {
                return null;
            }

            if (view.getContext() instanceof Activity) return (Activity) view.getContext();
            else if (((ContextWrapper) view.getContext()).getBaseContext() instanceof Activity)
                return (Activity) ((ContextWrapper) view.getContext()).getBaseContext();
            else return null;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * With no container getActivity is null, so lifecycle callbacks for any real Activity are
     * ignored.
     */
    private boolean isCurrentActivity(Activity activity) {
        return activity == getActivity();
    }

    private ViewGroup getContainer() {
        return bannerContainer != null && bannerContainer.get() != null ? bannerContainer.get() : null;
    }

    private AdUnit createBanner() {
        AdUnit adUnit = getAdConfig();
        if (adUnit == null) return null;

        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());

        AdUnit result = null;
        try {
            // Cleared before rendering so the next pause of this banner stops refresh and reports
            // its duration.
            autoRefreshPaused = false;
            result = renderBanner(getContainer(), adapter, adUnit);
        } catch (Throwable t) {
            t.printStackTrace();

            // A rendering exception becomes a load failure for the unit, and the method returns
            // null.
            notifyFailed(adUnit.getAdUnitId(), AdError2.EXCEPTION.withMessage(t.getMessage()));
        }

        return result;
    }

    protected abstract AdUnit renderBanner(ViewGroup container, Adapter adapter, AdUnit adConfig);

    private void stopAutoRefresh(){
        // The guard keeps adapter.pause and the duration report to once per visible period.
        if (autoRefreshPaused) return;

        autoRefreshPaused = true;

        AdUnit adUnit = getAdConfig();
        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        adapter.pause(adUnit.getAdUnitId());

        // Math.abs keeps the duration non-negative if the clock moved backwards; for example,
        // lastLoadTime 1000 and now 31000 reports 30000.
        AdEventReporter.reportBannerDuration(getGroupName(), Math.abs(System.currentTimeMillis() - lastLoadTime));
    }

    private void updateRefreshForActivity(Activity activity, boolean start){
        if (!isCurrentActivity(activity)) return;

        if (AdLog.isEnabled()) AdLog.log("ADSDK.MaxBannerApi", "resetBannerRefreshStatus : " + (start? "startAutoRefresh" : "stopAutoRefresh"));

        if(start) startAutoRefresh();
        else stopAutoRefresh();
    }

    private void startAutoRefresh(){
        autoRefreshPaused = false;

        // Restarts the duration clock for the new visible period.
        lastLoadTime = System.currentTimeMillis();

        AdUnit adUnit = getAdConfig();
        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        adapter.resume(adUnit.getAdUnitId());
    }

    @Override
    public void load() {
        AdUnit adUnit = getAdConfig();

        Adapter adapterLoader = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());

        // Skips when the adapter reports the unit as already loading or filled.
        if (!adapterLoader.canLoad(adUnit.getAdUnitId())){
            if (AdLog.isEnabled()) new StringBuilder().append("load :").append(getGroupName()).append(" , is loading or fill just wait");
            return;
        }else{
            if (AdLog.isEnabled()) new StringBuilder().append("load :").append(getGroupName()).append(" , adUnitId : ").append(adUnit.getAdUnitId());
        }

        loadAdUnit(adUnit, true);
    }

    @Override
    public AdUnit renderInto(ViewGroup container) {
        // If the same container already shows a banner, it is only made visible: there is no new
        // render or session, and null is returned.
        if (container == getContainer() && container.getChildAt(0) != null) {
            if (AdLog.isEnabled()) AdLog.log("ADSDK.MaxBannerApi", "there is banner view, just visible and wait refresh");
            container.setVisibility(View.VISIBLE);
            return null;
        }

        lastLoadTime = System.currentTimeMillis();

        // A new container gets a fresh show id from a random UUID and a show-timing report;
        // rendering again into the same empty container keeps the existing id.
        if (getContainer() != container) {
            bannerContainer = new WeakReference<>(container);

            AdSessionTracker.getInstance().setShowId(getGroupName(), AdSessionTracker.getInstance().getPosition(getGroupName()), UUID.randomUUID().toString());
            AdEventReporter.reportShowTiming(getGroupName());
        }
        return createBanner();
    }

    @Override
    public void onLoadSuccess(String adUnitId, String requestId, Bundle extras) {
        super.onLoadSuccess(adUnitId, requestId, extras);
        // After a fill, render only when the container is still there but empty.
        if (getContainer() != null && getContainer().getChildAt(0) == null) {
            // Passes the held container, so renderInto takes the same-container path and no new
            // show id is made.
            renderInto(getContainer());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Only the Activity that owns the container triggers release.
        if (isCurrentActivity(activity)) release();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        updateRefreshForActivity(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        updateRefreshForActivity(activity, true);
    }

    @Override
    public void release() {
        super.release();
        // Stopping refresh first reports the final duration; clearing the reference afterwards
        // makes the next renderInto treat any container as new.
        if (getContainer() != null) {
            stopAutoRefresh();
            getContainer().removeAllViews();
            bannerContainer = null;
        }
    }

    /**
     * Load, rendering and refresh control all use only the first unit of the group.
     */
    private AdUnit getAdConfig() {
        return getAdUnitGroup().getAdUnits().get(0);
    }
}
