// Stand-in for AndHook (andhook.lib, Rprop's ART method-hooking library, not served): the loader of
// its native library "AK", which does the hooking; without that library nothing can be hooked.
package andhook.lib;

import java.io.File;

public final class AndHook {

    public static final String LIB_NAME = "AK";

    private static volatile boolean loaded;

    private AndHook() {
    }

    /** Loads libAK.so from libDir, or from the app's native library path when libDir is null. */
    public static synchronized void ensureNativeLibraryLoaded(File libDir) {
        if (loaded) {
            return;
        }
        if (libDir == null) {
            System.loadLibrary(LIB_NAME);
        } else {
            System.load(new File(libDir, "lib" + LIB_NAME + ".so").getAbsolutePath());
        }
        loaded = true;
    }

    static boolean isLoaded() {
        return loaded;
    }
}
