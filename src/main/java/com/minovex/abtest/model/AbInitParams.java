/*
 * Fluent holder of the A/B SDK's start-up settings: every setter returns this so calls chain,
 * checkNecessaryParams validates the three required values, and the getters hand them to the SDK's
 * managers. The holder is mutable and not synchronized, so it should be filled in completely
 * before it is passed to init.
 */
package com.minovex.abtest.model;

import android.content.Context;

import com.minovex.abtest.AbTestManager;

/**
 * What AbTestManager.init needs: context, production id and result callback are required; the
 * local config is the JSON (AbFullConfig form) used until a remote one arrives.
 */
public class AbInitParams {
    private Context context;
    private String productionId;
    private AbTestManager.AbResultCallback abResultCallback;
    private String localConfig;
    private boolean debug;
    private boolean showLog;
    /**
     * dyeing is the only setting on by default; debug and showLog start as false.
     */
    private boolean dyeing = true;

    public AbInitParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public AbInitParams setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    public AbInitParams setAbResultCallback(AbTestManager.AbResultCallback abResultCallback) {
        this.abResultCallback = abResultCallback;
        return this;
    }

    /**
     * Kept as raw JSON: BaseResultProcessor parses it with AbFullConfig.getFromJson on each use,
     * and LocalConfigMergeProcessor saves this exact string.
     */
    public AbInitParams setLocalConfig(String localConfig) {
        this.localConfig = localConfig;
        return this;
    }

    public AbInitParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AbInitParams setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public AbInitParams setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
        return this;
    }

    /** Throws IllegalArgumentException naming the first required value that is missing. */
    public void checkNecessaryParams() {
        // An empty productionId fails the same way as a null one; localConfig, debug, showLog and
        // dyeing are never checked.
        if (context == null) {
            throw new IllegalArgumentException("AbInitParams: context is required");
        }
        if (productionId == null || productionId.isEmpty()) {
            throw new IllegalArgumentException("AbInitParams: productionId is required");
        }
        if (abResultCallback == null) {
            throw new IllegalArgumentException("AbInitParams: abResultCallback is required");
        }
    }

    public Context getContext() {
        // Returned as given; callers such as AbTagManager take the application context from it
        // themselves.
        return context;
    }

    public String getProductionId() {
        return productionId;
    }

    public AbTestManager.AbResultCallback getAbResultCallback() {
        return abResultCallback;
    }

    public String getLocalConfig() {
        return localConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isDyeing() {
        return dyeing;
    }
}
