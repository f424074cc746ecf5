/*
 * Reads one stored flag through PreferenceUtils; the class holds no state.
 */
package app.user;

import com.minovex.sandbox.utils.base.PreferenceUtils;

/**
 * What the app knows about the user's progress.
 */
public class UserStatus {

    /**
     * True once the user has finished a picture (the coloring page stores the flag), so the
     * coloring guide is no longer needed.
     */
    public static boolean isGuideDone() {
        // False when the key was never written, so a fresh install reports the guide as not done.
        return PreferenceUtils.getBoolean2("key_edit_first_image", false);
    }
}
