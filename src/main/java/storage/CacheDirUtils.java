/*
 * Builds the path name under getFilesDir and creates it, together with any missing parents, only
 * when it does not exist yet.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * Named folders under the app's private files directory, created on first use.
 */
public final class CacheDirUtils {

    private CacheDirUtils() {
    }

    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
