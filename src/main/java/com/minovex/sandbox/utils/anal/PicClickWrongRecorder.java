/*
 * Adds up wrong clicks per picture key across sessions in a SharedPreferences file and logs the
 * total once painting succeeds.
 */
package com.minovex.sandbox.utils.anal;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.sandbox.App;
import app.core2.EventLogger;

public class PicClickWrongRecorder {


    private final String key;
    private final int count;
    private final SharedPreferences prefs = getPrefs();

    public PicClickWrongRecorder(String key) {
        this.key = key;
        // The stored count is read once, at construction. Later recordWrong calls on the same
        // instance add to this snapshot, not to any newer stored value.
        count = prefs.getInt(key, 0);
    }

    public static void removeKey(String key) {
        getPrefs().edit().remove(key).apply();
    }

    private static SharedPreferences getPrefs() {
        return App.application.getSharedPreferences("pref_pic_click_wrong", Context.MODE_PRIVATE);
    }

    public void recordWrong(boolean paintSuccess, int wrongCount) {
        // With a stored 3 and wrongCount 2 the total is 5. On success the key is removed and 5 is
        // logged under p_ plus the key; otherwise 5 is stored.
        int total = wrongCount + count;
        if (paintSuccess) {
            prefs.edit().remove(key).apply();
            //上报缓存的点错元素个数
            EventLogger.logEventWithParams("pic_clk_wrong", "p_" + key, String.valueOf(total));
        } else {
            prefs.edit().putInt(key, total).apply();
        }

    }


}
