/*
 * Registers the app's production id with the A/B test SDK and forwards the SDK's full experiment
 * map, plus the user's group id, to BitColorABTestManager. This happens whenever the SDK reports
 * its first result or an update. Both callbacks run the same publish step, so each call replaces
 * all stored values rather than merging them.
 */
package com.minovex.sandbox.common.abtest;

import android.app.Application;
import android.text.TextUtils;

import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.model.AbInitParams;

import java.util.Map;

/**
 * Starts the A/B test SDK for the app and hands every result it gets (the first one at start-up,
 * later ones after a newer remote config or a changed user tag) to BitColorABTestManager, where
 * the screens read their test values.
 */
public class AbTestInitializer {
    public static final String PRODUCTION_ID = "sandbox_pixel";

    private AbTestInitializer() {
    }

    public static void init(Application application) {
        AbTestManager.getInstance().init(new AbInitParams()
                .setContext(application)
                .setProductionId(PRODUCTION_ID)
                .setAbResultCallback(new AbTestManager.AbResultCallback() {
                    @Override
                    public void onInit() {
                        publish(application);
                    }

                    @Override
                    public void onUpdate(AbTestManager.UpdateType type) {
                        publish(application);
                    }
                }));
    }

    private static void publish(Application application) {
        Map<String, Object> experiments = AbTestManager.getInstance().getAllExperiments();
        // A null map from the SDK is skipped, so the values held from before stay in place.
        if (experiments != null) {
            String groupId = AbTestManager.getInstance().getGroupId(application);
            // An empty group id is stored as null so readers only ever see one form of "absent".
            BitColorABTestManager.getInstance().update(TextUtils.isEmpty(groupId) ? null : groupId, experiments);
        }
    }
}
