/*
 * Gson fills the private fields from the config JSON by name; there are no setters. The list
 * getters give a new empty list when the key was absent, so callers can loop without null checks,
 * but anything added to that list is lost.
 */
package com.minovex.adsdk.core.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad config as the config service sends it (read from JSON with Gson): the networks to start,
 * and one strategy result, holding a plan, per placement.
 */
public class AdConfigResult {
    private String allStrategy;
    private String mediation;
    private String allTag;
    private List<NetworkConfig> networkConfig;
    private List<StrategyResult> strategyResultList;

    public String getAllStrategy() {
        return allStrategy;
    }

    public String getMediation() {
        return mediation;
    }

    public String getAllTag() {
        return allTag;
    }

    public List<NetworkConfig> getNetworkConfig() {
        return networkConfig != null ? networkConfig : new ArrayList<>();
    }

    public List<StrategyResult> getStrategyResultList() {
        return strategyResultList != null ? strategyResultList : new ArrayList<>();
    }

    /**
     * The strategy and plan that a placement got, and whether its events are reported.
     */
    public static class StrategyResult {
        private String strategyId;
        private String planId;
        /**
         * Defaults to true: when the JSON has no report key, the no-arg constructor's initializer
         * leaves report on.
         */
        private boolean report = true;
        private Plan plan;

        public String getStrategyId() {
            return strategyId;
        }

        public String getPlanId() {
            return planId;
        }

        public boolean isReport() {
            return report;
        }

        public Plan getPlan() {
            return plan;
        }
    }
}
