/*
 * Process-wide static settings. The setters are protected, so only this package or subclasses can
 * set them, and every check derives from the single adType value.
 */
package adcore;

/**
 * Run mode of the ad SDK, set once at start: release, debug (logs on) or test (logs on and the
 * networks are asked for test ads). The source names who started the SDK.
 */
public class DebugFlags {
    public static final int TYPE_RELEASE = 0;
    public static final int TYPE_DEBUG = 1;
    public static final int TYPE_TEST = 2;

    /**
     * volatile so a value set on one thread is seen by readers on others; it starts as release.
     */
    private static volatile int adType = TYPE_RELEASE;
    private static volatile String source;

    protected static void setAdType(int type) {
        adType = type;
    }

    protected static void setSource(String value) {
        source = value;
    }

    public static String getSource() {
        return source;
    }

    public static boolean isDebug() {
        // Test mode counts as debug too, so logging is on in both.
        return adType != TYPE_RELEASE;
    }

    public static boolean isTestMode() {
        return adType == TYPE_TEST;
    }

    public static boolean isVerbose() {
        // Same answer as isDebug; there is no separate verbose level.
        return isDebug();
    }
}
