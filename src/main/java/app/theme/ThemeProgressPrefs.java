/*
 * Singleton over the "theme_state_pref" SharedPreferences. It stores per-theme progress under "p_"
 * plus the id and finished counts under "f_" plus the id, along with a guide-shown flag and a
 * one-time refresh flag. Missing keys read as 0 or false.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.sandbox.App;

public class ThemeProgressPrefs {
    private SharedPreferences prefs;
    private static ThemeProgressPrefs instance;

    private ThemeProgressPrefs() {
        // App.application must already be set when getInstance is first called.
        prefs = App.application.getSharedPreferences("theme_state_pref", Context.MODE_PRIVATE);
    }

    public static ThemeProgressPrefs getInstance() {
        if (instance == null) {
            instance = new ThemeProgressPrefs();
        }
        return instance;
    }

    public void markGuideShown() {
        prefs.edit().putBoolean("guide2", true).apply();
    }


    public void saveProgress(String id, int progress) {
        // apply writes to disk asynchronously, but the new value is readable from this instance
        // immediately.
        prefs.edit().putInt("p_" + id, progress).apply();
    }

    public int getFinishedCount(String id) {
        return prefs.getInt("f_" + id, 0);
    }

    public int getProgress(String id) {
        return prefs.getInt("p_" + id, 0);
    }

    public boolean isProgressRefreshed() {
        return prefs.getBoolean("old_progress_refreshed", false);
    }

    public boolean isGuideShown() {
        return prefs.getBoolean("guide2", false);
    }

    public void setProgressRefreshed() {
        // Uses commit, unlike the other writes, so the refresh flag is on disk before the method
        // returns.
        prefs.edit().putBoolean("old_progress_refreshed", true).commit();
    }

    public void saveFinishedCount(String id, int count) {
        prefs.edit().putInt("f_" + id, count).apply();
    }
}
