/*
 * Passes on DebugFlags.isDebug, read afresh on each call.
 */
package util;

import adcore.DebugFlags;

/**
 * Whether the extra revenue report to the Pangle SDK is made: only in debug and test runs.
 */
public final class DebugSwitch {
    public static boolean isEnabled() {
        return DebugFlags.isDebug();
    }
}
