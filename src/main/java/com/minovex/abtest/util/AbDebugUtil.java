/*
 * Two process-wide tester flags kept as volatile statics, so a value set on one thread is seen by
 * the next read on any thread; nothing here acts on them.
 */
package com.minovex.abtest.util;

/**
 * Switches for testers: forceLocal keeps the A/B result local (no remote config is fetched);
 * remoteStage fetches the remote config from the stage server.
 */
public class AbDebugUtil {
    private static volatile boolean isForceLocal;
    private static volatile boolean isRemoteStage;

    private AbDebugUtil() {
    }

    public static boolean isIsForceLocal() {
        return isForceLocal;
    }

    public static void setIsForceLocal(boolean forceLocal) {
        isForceLocal = forceLocal;
    }

    public static boolean isIsRemoteStage() {
        return isRemoteStage;
    }

    public static void setIsRemoteStage(boolean remoteStage) {
        isRemoteStage = remoteStage;
    }
}
