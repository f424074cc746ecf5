/*
 * Detects when the current user tags select a different set of experiments than the saved result
 * did, so the caller can recalculate against the config in force.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.minovex.abtest.model.AbInitParams;

/**
 * A changed user tag (country, forced group) can move the user into or out of experiments: the
 * result is made again when the set of matching experiments differs from the saved result's.
 */
public class UserTagAreaChangeProcessor extends BaseResultProcessor {

    public UserTagAreaChangeProcessor(AbInitParams initParams, AbCenterHelper helper) {
        super(initParams, helper);
    }

    /** False while no result is saved. */
    public boolean isConfigUserTagAreaChange(AbUserTagData tags) {
        AbFinalData saved = mHelper.getResult();
        // The area is computed now from getCurrentConfig and the current tags, then compared with
        // the area stored in the saved result.
        return saved != null && !mHelper.getUserTagArea(getCurrentConfig(), tags).equals(saved.getUserTagArea());
    }

    public AbFinalData calculateAbResult(AbUserTagData tags) {
        return calculateAndSave(getCurrentConfig(), tags);
    }
}
