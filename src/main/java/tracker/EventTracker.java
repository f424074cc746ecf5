/*
 * Each AnalyzeTask is a builder for one named event: setParams and setTarget chain, build stamps
 * the time and copies the Bundle, and send builds on demand and then hands the name, JSON
 * parameters, target and time to the LearningsAnalyze tracker for the application context. toJson
 * is the only conversion step and runs at send time.
 */
package tracker;

import android.content.Context;
import android.os.Bundle;

import com.drarania.learningsanalyze.LearningsAnalyze;
import com.minovex.sandbox.App;

import org.json.JSONObject;

/**
 * Entry point of the app's own analytics events: an AnalyzeTask names one event, build() stamps
 * its time and send() hands it to the learnings pipeline, which stores it and uploads it in
 * batches.
 */
public class EventTracker {

    private EventTracker() {
    }

    public static class AnalyzeTask {
        private final String eventName;
        private Bundle params;
        private int target = EventParams.DEFAULT_TARGET;
        /**
         * 0 marks a task that has not been built; send uses it to decide whether to call build.
         */
        private long timestamp;

        public AnalyzeTask(String eventName) {
            this.eventName = eventName;
        }

        /** A null bundle sends the event without parameters. */
        public AnalyzeTask setParams(Bundle params) {
            this.params = params;
            return this;
        }

        public AnalyzeTask setTarget(int target) {
            this.target = target;
            return this;
        }

        /** Fixes the event time; later changes to the bundle do not reach the event. */
        public AnalyzeTask build() {
            timestamp = System.currentTimeMillis();
            // A second build copies the bundle again and takes a new time, so the last build wins.
            params = params == null ? null : new Bundle(params);
            return this;
        }

        /**
         * Before the application exists the event is dropped. An event with a null name is
         * dropped as well.
         */
        public void send() {
            Context context = App.application;
            if (context == null || eventName == null) {
                return;
            }
            // An explicit build keeps its earlier time; without one, the time is the moment of
            // sending.
            if (timestamp == 0) {
                build();
            }
            LearningsAnalyze.get(context).track(eventName, toJson(params), target, timestamp);
        }

        public String getEventName() {
            return eventName;
        }
    }

    /** Bundle values are written with their JSON type where they have one, else as text. */
    static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                // Example: keys level=5, win=true and tags holding a string list [a, b] become
                // {"level":5,"win":true,"tags":"[a, b]"}; a null value is kept as JSON null.
                if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
                    json.put(key, value == null ? JSONObject.NULL : value);
                } else {
                    json.put(key, String.valueOf(value));
                }
            } catch (Exception ignored) {
                // A non-finite double cannot be written to JSON; that one value is left out.
            }
        }
        return json;
    }
}
