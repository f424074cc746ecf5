/*
 * Applies a fetched config: calculateAbResult compares its versionCode with the config in force
 * and, only when it is higher, saves the raw remote JSON and a fresh result.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.minovex.abtest.model.AbInitParams;

/**
 * A config from the server replaces the one in force only when its versionCode is higher.
 */
public class RemoteConfigMergeProcessor extends BaseResultProcessor {

    public RemoteConfigMergeProcessor(AbInitParams initParams, AbCenterHelper helper) {
        super(initParams, helper);
    }

    /** versionCode of the config in force; 0 when there is none. */
    public long getLocalConfigVersionCode() {
        return getCurrentConfig().getVersionCode();
    }

    /** Null when the remote config is not newer; else the new result, saved with its config. */
    public AbFinalData calculateAbResult(String remoteJson, AbFullConfig remoteConfig, AbUserTagData tags) {
        // Example: with 3 in force, a remote 3 returns null and changes nothing, while a remote 4
        // saves and recalculates. A null remoteConfig is treated like an older one.
        if (remoteConfig == null || remoteConfig.getVersionCode() <= getLocalConfigVersionCode()) {
            return null;
        }
        // The JSON string is saved rather than remoteConfig, so the stored config is exactly what
        // the server sent.
        mHelper.saveConfig(remoteJson);
        return calculateAndSave(remoteConfig, tags);
    }
}
