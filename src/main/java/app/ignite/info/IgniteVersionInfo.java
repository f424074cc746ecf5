/*
 * An immutable pair, set once in the constructor: a supported flag and a version string, both
 * exposed through getters without any checks.
 */
package app.ignite.info;

/**
 * The ignite version and whether it lists the GET_PROPERTY feature.
 */
public class IgniteVersionInfo {
    private final boolean supported;
    private final String version;

    public IgniteVersionInfo(boolean supported, String version) {
        this.supported = supported;
        this.version = version;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getVersion() {
        return version;
    }
}
