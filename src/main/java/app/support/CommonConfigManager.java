/*
 * Keeps one lazily created instance that caches a parsed common config and a set of bonus reward
 * strings, and stores app-open and install markers in preferences. The config comes from a private
 * file, falling back to the bundled asset of the same name, and updateCommonConfig replaces both
 * the cached copy and that file. The reward set is loaded from a comma-joined preference and
 * written back only when saveBonusRewardSet is called. clearInstance drops the instance, so the
 * next getInstance starts with empty caches.
 */
package app.support;

import android.content.Context;

import androidx.annotation.Nullable;

import storage.IoUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.config.CommonConfig;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class CommonConfigManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CommonConfigManager instance;

    @Nullable
    private Set<String> bonusRewardSet;

    @Nullable
    private CommonConfig commonConfig;

    /**
     * The same name serves for the private file and for the bundled asset.
     */
    String configFileName = "commonConfig.json";

    private CommonConfigManager() {
    }

    public static CommonConfigManager getInstance() {
        if (instance == null) {
            synchronized (CommonConfigManager.class) {
                if (instance == null) {
                    instance = new CommonConfigManager();
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Splits the stored value on commas into a new set; a missing value gives an empty set, and
     * any exception returns null, which makes getBonusRewardSet load again on its next call.
     */
    @Nullable
    private static Set<String> parseStringSet(String key) {
        Set<String> set = new HashSet<>();
        try {
            String str = PreferenceUtils.getString2(key);
            if (str != null) {
                String[] tmpArr = str.split(",");
                for (int i = 0; i < tmpArr.length; i++) {
                    set.add(tmpArr[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            set = null;
        }
        return set;
    }

    /**
     * Writes the set as one comma-joined string in iteration order; a null or empty set writes
     * nothing, so the previously stored value stays.
     */
    private static void saveStringSet(Set<String> set, String key) {
        if (set == null || set.size() <= 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        String[] list = set.toArray(new String[set.size()]);
        for (int i = 0; i < list.length; i++) {
            sb.append(list[i]);
            if (i < list.length - 1) {
                sb.append(",");
            }
        }
        PreferenceUtils.putString2(key, sb.toString());
    }

    /**
     * Returns the cached set itself, so additions made to it are what saveBonusRewardSet later
     * writes.
     */
    public Set<String> getBonusRewardSet() {
        if (bonusRewardSet == null) {
            bonusRewardSet = parseStringSet("key_bonus_reware_set");
        }
        return bonusRewardSet;
    }

    /**
     * Loads the config once and caches it; any failure opening or reading the saved file selects
     * the asset instead, and if parsing gives null the next call reads again.
     */
    public CommonConfig getCommonConfig() {
        if (commonConfig != null) {
            return commonConfig;
        }
        String config = null;
        try {
            config = IoUtils.readString(App.application.openFileInput(configFileName), "UTF-8");
        } catch (Exception e) {
            // no saved copy yet, fall back to the bundled asset
            config = JsonUtils.readAssetText(App.application, configFileName);
        }
        commonConfig = JsonUtils.fromJson(config, CommonConfig.class);
        return commonConfig;
    }

    public long getLastOpenAppTime() {
        return PreferenceUtils.getLong2("key_last_open_app_time", 0);
    }

    /**
     * Updates the last-open time on every call, but sets the install timestamp only while that key
     * is absent, so it keeps the first recorded open.
     */
    public void recordAppOpen() {
        long nowTime = System.currentTimeMillis();
        PreferenceUtils.putLong2("key_last_open_app_time", nowTime);
        if (!PreferenceUtils.contains2("app-install-timestamp")) {
            PreferenceUtils.putLong2("app-install-timestamp", nowTime);
        }
    }

    /**
     * Accepts the JSON only if it parses and has a config version above 0; the cache is replaced
     * before the raw string is written, so a failed write leaves this process on the new config
     * and later reads of the file on the old one.
     */
    public void updateCommonConfig(String json) {
        CommonConfig config = JsonUtils.fromJson(json, CommonConfig.class);
        if (config != null && config.getConfigVersion() > 0) {
            commonConfig = config;
            try {
                FileOutputStream out = App.application.openFileOutput(configFileName, Context.MODE_PRIVATE);
                IoUtils.writeString(json, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the version code only while the key is absent, so it keeps the version seen on the
     * first call.
     */
    public void recordInstallVersionCode() {
        if (!PreferenceUtils.contains2("app-install-version-code")) {
            PreferenceUtils.putInt2("app-install-version-code", App.getAppVersionCode());
        }
    }

    public void saveBonusRewardSet() {
        saveStringSet(bonusRewardSet, "key_bonus_reware_set");
    }
}
