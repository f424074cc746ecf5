/*
 * Gives the app one entry point for A/B experiment values: callers run init once, then read typed
 * values by key, while business-layer singletons hold the data. Each successful read goes through
 * AbDataManager's current experiment map and records the key with AbTagManager, which is what
 * later lets dyeingTag find a tag set for that key. Before the first result is applied, reads
 * return null or the caller's default.
 */
package com.minovex.abtest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.AbDataManager;
import com.minovex.abtest.business.AbLifecycleManager;
import com.minovex.abtest.business.AbTagManager;
import com.minovex.abtest.business.DisObserveActivityManager;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.Map;

public class AbTestManager {
    /**
     * Set only after every init step returns, so a throwing step such as checkNecessaryParams
     * leaves it false and a later init call runs the whole sequence again.
     */
    private volatile boolean isInit = false;

    private AbTestManager() {
    }

    public static AbTestManager getInstance() {
        return Holder.instance;
    }

    @SafeVarargs
    public final void addDisObserveActivity(Class<? extends Activity>... cls) {
        DisObserveActivityManager.get().addDisObserveActivity(cls);
    }

    /**
     * 染色
     */
    public void dyeingTag(String key) {
        // Dyeing is posted to the UI thread and takes effect after this returns; it succeeds only
        // for a key already read through a getter here.
        AbThreadUtil.runOnUiThread(() -> AbDataManager.get().dyeingAbTest(key));
    }

    public Object get(String key) {
        Map<String, Object> allExperiments = AbDataManager.get().getAllExperiments();
        if (allExperiments == null) {
            return null;
        }
        AbTagManager.get().cacheDyeingTag(key);
        return allExperiments.get(key);
    }

    public Map<String, Object> getAllExperiments() {
        Map<String, Object> allExperiments = AbDataManager.get().getAllExperiments();
        AbTagManager.get().cacheDyeingTag(allExperiments);
        return allExperiments;
    }

    public Map<String, Object> getAllPublishExperiments() {
        Map<String, Object> allExperiments = AbDataManager.get().getAllPublishExperiments();
        AbTagManager.get().cacheDyeingTag(allExperiments);
        return allExperiments;
    }

    public String getAllTag() {
        return AbDataManager.get().getAllTag();
    }

    public String getCountry(Context context) {
        return AbCenterUtil.getCountry(context);
    }

    public String getDyeingTag() {
        return AbDataManager.get().getDyeingTag();
    }

    public float getFloat(String key, float defaultValue) {
        Map<String, Object> allExperiments = AbDataManager.get().getAllExperiments();
        if (allExperiments == null) {
            return defaultValue;
        }
        AbTagManager.get().cacheDyeingTag(key);
        Object o = allExperiments.get(key);
        if (o == null) {
            return defaultValue;
        }
        // Any Number is accepted, so an Integer 3 stored under the key returns 3.0f.
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        return defaultValue;
    }

    public String getGroupId(Context context) {
        return AbCenterUtil.getGroupId(context);
    }

    public int getInt(String key, int defaultValue) {
        Map<String, Object> allExperiments = AbDataManager.get().getAllExperiments();
        if (allExperiments == null) {
            return defaultValue;
        }
        AbTagManager.get().cacheDyeingTag(key);
        Object o = allExperiments.get(key);
        if (o == null) {
            return defaultValue;
        }
        // Only a boxed Integer matches; a Long or a Double such as 3.0 falls back to defaultValue
        // rather than being converted.
        if (o instanceof Integer) {
            return (int) o;
        }
        return defaultValue;
    }

    public String getString(String key) {
        Map<String, Object> allExperiments = AbDataManager.get().getAllExperiments();
        if (allExperiments == null) {
            return null;
        }
        Object o = allExperiments.get(key);
        AbTagManager.get().cacheDyeingTag(key);
        // A value of another type, such as a number, yields null just like a missing key.
        return o instanceof String ? (String) o : null;
    }

    public void init(@NonNull AbInitParams abInitParams) {
        // Later calls are ignored, even with different params.
        if (isInit) return;
        abInitParams.checkNecessaryParams();
        AbTestLog.setShowLog(abInitParams.isShowLog());
        AbLifecycleManager.get().init((Application) abInitParams.getContext().getApplicationContext());
        AbTagManager.get().init(abInitParams);
        AbResultManager.get().init(abInitParams);
        // The data manager runs last because its init immediately asks AbResultManager for
        // results.
        AbDataManager.get().init(abInitParams);

        isInit = true;
    }

    public void setCountry(Context context, String country) {
        AbCenterUtil.setCountry(context, country);
    }

    public void setGroupId(Context context, String groupId) {
        AbCenterUtil.setGroupId(context, groupId);
    }

    /**
     * Supplied through AbInitParams; onInit fires once the first result is applied, onUpdate after
     * later remote-config or user-tag results.
     */
    public interface AbResultCallback {
        void onInit();

        void onUpdate(UpdateType type);
    }

    /**
     * Class initialisation runs once, so every getInstance caller gets the same instance, created
     * on first use.
     */
    private static final class Holder {
        private static final AbTestManager instance = new AbTestManager();
    }

    public enum UpdateType {
        USER_TAG, // 用户标签
        REMOTE_CONFIG // 远程配置
    }
}
