/*
 * A value object with final fields, filled through the nested fluent builder: each setter stores
 * one value and returns the builder, and build copies all of them into a new config. Values never
 * set stay false, 0 or null.
 */
package tracking;

import android.app.Application;
import android.content.Context;

/**
 * Settings for TrackingReporter.init, made with TrackingConfigBuilder.
 */
public class TrackingConfig {
    public final Context context;
    public final boolean debug;
    public final boolean logEnabled;
    public final long appId;
    public final String userId;
    public final String accountId;

    /**
     * Private, so only the builder creates configs; changes made to the builder afterwards do not
     * reach a config already built.
     */
    private TrackingConfig(TrackingConfigBuilder b) {
        context = b.context;
        debug = b.debug;
        logEnabled = b.logEnabled;
        appId = b.appId;
        userId = b.userId;
        accountId = b.accountId;
    }

    public static class TrackingConfigBuilder {
        /**
         * The Application given to the builder; TrackingReporter opens its preferences through it.
         */
        private final Context context;
        private boolean debug;
        private boolean logEnabled;
        private long appId;
        private String userId;
        private String accountId;

        public TrackingConfigBuilder(Application application) {
            this.context = application;
        }

        public TrackingConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TrackingConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public TrackingConfigBuilder setAppId(long appId) {
            this.appId = appId;
            return this;
        }

        public TrackingConfigBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public TrackingConfigBuilder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Each call makes a new config, so one builder can yield several.
         */
        public TrackingConfig build() {
            return new TrackingConfig(this);
        }
    }
}
