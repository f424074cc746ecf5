/*
 * A single volatile flag, false until setMuted changes it, readable and writable from any thread.
 */
package adcore;

/**
 * Whether ads play without sound; read when a network SDK starts.
 */
public final class MuteSettings {
    private static volatile boolean muted;

    public static boolean isMuted() {
        return muted;
    }

    public static void setMuted(boolean value) {
        muted = value;
    }
}
