/*
 * Keeps ad session state in one lazily created singleton. It holds a session id, request ids per
 * ad unit, the current position and show ids per placement, and show start times per ad unit.
 * Lookups return "void" or -1 when nothing was recorded, except the session and request id
 * getters, which create a random UUID on first use.
 */
package ad.stats;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdSessionTracker {

    /**
     * INSTANCE is built when InstanceHolder is first loaded, which the first getInstance call
     * triggers, and the JVM runs that initialization once.
     */
    private static class InstanceHolder {
        private static final AdSessionTracker INSTANCE = new AdSessionTracker();
    }
    public static AdSessionTracker getInstance() {
        return AdSessionTracker.InstanceHolder.INSTANCE;
    }

    private String sessionId;

    private final Map<String, String> requestIds = new HashMap<>(),
            positions    = new HashMap<>(),
            showIds  = new HashMap<>();
    private final Map<String, Long> showStartTimes = new HashMap<>();

    public void setPosition(String placement, String position) {
        positions.put(placement,position);
    }

    public void setShowId(String placement, String position, String adShowId) {
        // This also overwrites the placement's current position, so getPosition afterwards returns
        // the position passed here.
        positions.put(placement,position);
        // Show ids are keyed by placement followed by position
        String key = placement + positions.get(placement);
        showIds.put(key, adShowId);
    }

    public String getPosition(String placement) {
        return positions.containsKey(placement) ? positions.get(placement) : "void";
    }

    public String getRequestId(String adUnitId) {
        if (!requestIds.containsKey(adUnitId)) {
            requestIds.put(adUnitId, UUID.randomUUID().toString());
        }
        return requestIds.get(adUnitId);
    }

    public void refreshRequestId(AdUnit adUnit) {
        if (null == adUnit) return;
        String adUnitId = adUnit.getAdUnitId();
        // Replaces any earlier id unconditionally, so the next getRequestId for this unit returns
        // the new one.
        requestIds.put(adUnitId, UUID.randomUUID().toString());
    }

    public String getShowId(String placement, String position) {
        String key = placement + position;
        return showIds.containsKey(key)?showIds.get(key):"void";
    }

    /**
     * 记录广告开始展示时间
     */
    public void markShowStart(String adUnitId) {
        showStartTimes.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * 获取广告显示时间，未记录返回 -1
     */
    public long getShowStartTime(String adUnitId) {
        return showStartTimes.containsKey(adUnitId) ? showStartTimes.get(adUnitId) : -1L;
    }

    /**
     * 获取广告会话ID（懒生成，整个App生命周期唯一）
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }
    private AdSessionTracker() {}
}
