/*
 * Two paths for launch-time results: getLocalAbResult reuses the saved one when present, otherwise
 * calculateAbResult builds one from getCurrentConfig's fallback chain and saves it.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.minovex.abtest.model.AbInitParams;

/**
 * The result saved by the last launch, or a new one from the configuration in force.
 */
public class LocalResultProcessor extends BaseResultProcessor {

    public LocalResultProcessor(AbInitParams initParams, AbCenterHelper helper) {
        super(initParams, helper);
    }

    /** Null when none was saved. */
    public AbFinalData getLocalAbResult() {
        return mHelper.getResult();
    }

    public AbFinalData calculateAbResult(AbUserTagData tags) {
        // Always recalculates and overwrites the saved result, even when one exists.
        return calculateAndSave(getCurrentConfig(), tags);
    }
}
