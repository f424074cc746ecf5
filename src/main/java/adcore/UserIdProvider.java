/*
 * A single eagerly built instance hands out a random UUID. The UUID is created on the first call
 * and stored under user_id in the adsdk_user preferences file, so later calls and later launches
 * get the same id.
 */
package adcore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id under which the ad networks know this install: made once and kept in the SDK's own
 * preferences file.
 */
public final class UserIdProvider {
    private static final UserIdProvider INSTANCE = new UserIdProvider();

    public static UserIdProvider getInstance() {
        return INSTANCE;
    }

    private UserIdProvider() {
    }

    /**
     * synchronized so two first calls cannot each make and store a different id.
     */
    public synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adsdk_user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // apply has already put the value in memory, so a call right after this one reads it
            // back even before the disk write ends.
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
