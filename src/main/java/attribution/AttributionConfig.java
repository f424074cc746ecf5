/*
 * Immutable settings built by the nested builder: chained setters collect values and build copies
 * them into final fields, so a config never changes once built. Only the context is required; the
 * log level defaults to SILENCE, debug to false, and the strings and listener to null.
 */
package attribution;

import android.content.Context;

import sdkcallback.AttributionListener;
import sdklog.AttributionLogLevel;

/**
 * Settings for AttributionSdk.init, made with AttributionSdkBuilder.
 */
public class AttributionConfig {
    public final Context context;
    public final AttributionLogLevel logLevel;
    public final boolean debug;
    public final String appId;
    public final AttributionListener listener;
    public final String devKey;
    public final String signKey;
    public final String appVersion;

    /**
     * Private, so configs come only from the builder.
     */
    private AttributionConfig(AttributionSdkBuilder b) {
        context = b.context;
        logLevel = b.logLevel;
        debug = b.debug;
        appId = b.appId;
        listener = b.listener;
        devKey = b.devKey;
        signKey = b.signKey;
        appVersion = b.appVersion;
    }

    public static class AttributionSdkBuilder {
        private final Context context;
        private AttributionLogLevel logLevel = AttributionLogLevel.SILENCE;
        private boolean debug;
        private String appId;
        private AttributionListener listener;
        private String devKey;
        private String signKey;
        private String appVersion;

        public AttributionSdkBuilder(Context context) {
            // Keeps the application context rather than the one passed, so a config can outlive an
            // activity; a null context throws here.
            this.context = context.getApplicationContext();
        }

        public AttributionSdkBuilder setLogLevel(AttributionLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public AttributionSdkBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AttributionSdkBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AttributionSdkBuilder setListener(AttributionListener listener) {
            this.listener = listener;
            return this;
        }

        public AttributionSdkBuilder setDevKey(String devKey) {
            this.devKey = devKey;
            return this;
        }

        public AttributionSdkBuilder setSignKey(String signKey) {
            this.signKey = signKey;
            return this;
        }

        public AttributionSdkBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Each call builds a new config from the current values; setter calls made afterwards do
         * not change configs already built.
         */
        public AttributionConfig build() {
            return new AttributionConfig(this);
        }
    }
}
