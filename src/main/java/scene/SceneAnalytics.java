/*
 * Reports theme picture impressions and clicks to EventLogger at most once per preference key,
 * recording what was sent in a private SharedPreferences file. Both methods gather ids on the
 * caller's thread, then submit a task to EventLogger.executor that checks the key, stores the flag
 * and logs the events. A report whose key is already stored is dropped.
 */
package scene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.sandbox.App;

import app.core2.EventLogger;

import model.LoadedElement;
import model.LoadedTheme;

import java.util.ArrayList;
import java.util.List;

public class SceneAnalytics {

    public static void reportThemePicsShown(LoadedTheme theme) {
        // The element ids are copied here, so the background task reads only this snapshot rather
        // than theme.elements.
        List<String> picIds = new ArrayList<>();
        String themeId = theme.id;
        for (LoadedElement obj : theme.elements) {
            picIds.add(obj.id);
        }
        EventLogger.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                SharedPreferences preferences = getPreferences();
                String key = "show_" + themeId;
                // Each theme's pictures are reported as shown only once
                if (preferences.contains(key)) {
                    return;
                }
                // commit writes synchronously, so the flag is stored before any event is logged.
                preferences.edit().putBoolean(key, true).commit();
                for (String picId : picIds) {
                    EventLogger.logEventWithParams("theme_pic","show", picId);
                }
            }
        });

    }

    private static SharedPreferences getPreferences() {
        return App.application.getSharedPreferences("scene_anl_pref", Context.MODE_PRIVATE);
    }

    public static void reportThemePicClick(String themeId, String picId) {
        EventLogger.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                // For example, theme "t1" and picture "p3" give the key "c_t1p3", so each
                // picture's click is logged once per theme.
                String key = "c_" + themeId + picId;
                SharedPreferences preferences = getPreferences();
                if (preferences.contains(key)) {
                    return;
                }
                preferences.edit().putBoolean(key, true).commit();
                EventLogger.logEventWithParams("theme_pic","click", picId);
            }
        });

    }

}
