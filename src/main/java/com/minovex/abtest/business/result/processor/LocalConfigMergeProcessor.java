/*
 * Runs once per app version. needMergeConfig compares the installed versionCode with the one
 * markConfigMerge stored; calculateAbResult picks the newer of the saved and shipped configs and
 * saves a fresh result; markConfigMerge records that the merge is done. The caller must call
 * markConfigMerge after merging, or the merge repeats on every launch.
 */
package com.minovex.abtest.business.result.processor;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.minovex.abtest.model.AbInitParams;

/**
 * After an install or an app update the local config shipped with the app may be newer than the
 * saved one: the one with the higher versionCode is kept (the saved one on a tie).
 */
public class LocalConfigMergeProcessor extends BaseResultProcessor {
    private static final String KEY_MERGED_APP_VERSION = "abtest-merged_app_version";

    public LocalConfigMergeProcessor(AbInitParams initParams, AbCenterHelper helper) {
        super(initParams, helper);
    }

    private String appVersionCode() {
        Context context = mInitParams.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionCode is the app's integer version, turned into text so it can be
            // compared with the stored string.
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /** True until markConfigMerge has run under the running app version. */
    public boolean needMergeConfig() {
        // appVersionCode never returns null, so equals can be called even when nothing is stored
        // yet; a stored value from another version, or none at all, means a merge is needed.
        return !appVersionCode().equals(AbCenterSharedUtil.getStringValue(mInitParams.getContext(), KEY_MERGED_APP_VERSION));
    }

    public AbFinalData calculateAbResult(AbUserTagData tags) {
        AbFullConfig saved = mHelper.getConfig();
        AbFullConfig local = getLocalConfig();
        AbFullConfig config = saved;
        // Example: saved version 5 and local version 7 select the local config, which is also
        // saved as the new config; local 5 against saved 5 keeps the saved one. The raw local JSON
        // is saved, not a re-serialized object.
        if (local != null && (saved == null || local.getVersionCode() > saved.getVersionCode())) {
            mHelper.saveConfig(mInitParams.getLocalConfig());
            config = local;
        }
        // With neither config present, the empty config is used so a result is still produced and
        // saved.
        return calculateAndSave(config != null ? config : AbFullConfig.empty(), tags);
    }

    public void markConfigMerge() {
        AbCenterSharedUtil.setStringValue(mInitParams.getContext(), KEY_MERGED_APP_VERSION, appVersionCode());
    }
}
