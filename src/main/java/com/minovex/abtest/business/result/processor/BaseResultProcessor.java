/*
 * Base for the result processors: each subclass picks an AbFullConfig, then calls
 * calculateAndSave, which has AbCenterHelper compute an AbFinalData from the config and user tags
 * and save it. getCurrentConfig orders its fallbacks so that a result can always be calculated.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.minovex.abtest.model.AbInitParams;

/**
 * What the result processors share: the configuration in force and computing plus saving a
 * result.
 */
abstract class BaseResultProcessor {
    protected final AbInitParams mInitParams;
    protected final AbCenterHelper mHelper;

    BaseResultProcessor(AbInitParams initParams, AbCenterHelper helper) {
        mInitParams = initParams;
        mHelper = helper;
    }

    /** The local config shipped with the app, or null. */
    protected AbFullConfig getLocalConfig() {
        // Parsed again on every call; nothing is cached here.
        return AbFullConfig.getFromJson(mInitParams.getLocalConfig());
    }

    /** The saved config; else the local one; else the empty config. */
    protected AbFullConfig getCurrentConfig() {
        AbFullConfig config = mHelper.getConfig();
        if (config == null) {
            config = getLocalConfig();
        }
        return config != null ? config : AbFullConfig.empty();
    }

    protected AbFinalData calculateAndSave(AbFullConfig config, AbUserTagData tags) {
        // Every calculated result is saved before it is returned to the caller.
        AbFinalData result = mHelper.calculate(config, tags);
        mHelper.saveResult(result);
        return result;
    }
}
