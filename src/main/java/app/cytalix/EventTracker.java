/*
 * Records per-picture analytics events, each reported at most once under a "type_result" key, and
 * measures time spent coloring. track enforces the order of the pic_finish steps: start_coloring,
 * then end_coloring, then finish, then share or download. It then marks the entry, reports it
 * through the caller's Reporter, and records growth counters. For timing, startCostTiming stores a
 * start time and stopCostTiming adds whole elapsed seconds to a stored total.
 * track("pic_cost_time") is accepted only after end_coloring and reports that total.
 */
package app.cytalix;

import app.stats.StatsManager;

import com.minovex.sandbox.utils.anal.GrowthTracker;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    /**
     * startTime is in milliseconds, with 0 meaning no timing is running. totalSeconds holds a
     * decimal count as a string. transient keeps startTime out of any serializer that honors the
     * modifier.
     */
    public class Entry {
        public boolean occurred;
        public transient long startTime;
        public String totalSeconds;

        public Entry(String seconds, boolean occurred) {
            totalSeconds = seconds;
            this.occurred = occurred;
        }
    }

    private String picId;
    private Map<String, Entry> entries;

    public EventTracker(String id) {
        this.picId = id;
    }

    /**
     * Gets or creates an entry. The defaults apply only when the key is new, so a later call with
     * other defaults leaves the existing values as they are.
     */
    private Entry entry(String key, String defVal, boolean defOccur) {
        if (entries == null) {
            entries = new HashMap<>();
        }
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(defVal, defOccur);
            entries.put(key, entry);
        }
        return entry;
    }

    /**
     * extra becomes totalSeconds only if the entry is new. The entry is marked before the Reporter
     * is called.
     */
    private void markAndNotify(String eventType, String eventResult, String extra, StatsManager.Reporter cb) {
        entry(buildKey(eventType, eventResult), extra, false).occurred = true;
        cb.report(this, eventType, eventResult, extra);
    }

    /**
     * Only reads; it never creates an entry, so unknown keys return false.
     */
    public boolean isMarked(String eventType, String eventResult) {
        boolean occurred = false;
        if (entries != null) {
            Entry entry = entries.get(buildKey(eventType, eventResult));
            if (entry != null && entry.occurred) {
                occurred = true;
            }
        }
        return occurred;
    }

    /**
     * The key is built from the prefixed picId; for example, id "abc" gives "pic_cost_time_p_abc".
     * Clearing occurred allows the cost to be reported again.
     */
    public void resetCostTime() {
        Entry entry;
        entry = entry(buildKey("pic_cost_time", PicSources.KeyPrefixes.withPrefix(picId)), "0", false);
        entry.occurred = false;
        entry.startTime = 0;
        entry.totalSeconds = "0";
    }

    // Each event/result pair is reported only once; the pic_finish steps must arrive in order.
    public void track(String eventType, String eventResult, String extra, StatsManager.Reporter cb) {
        if ("pic_cost_time".equals(eventType)) {
            if (!isMarked("pic_finish", "end_coloring")) {
                return;
            } else {
                // Timing entries use withPrefix(picId), so the stored total is found only when
                // eventResult equals this tracker's picId. Otherwise a new entry with "0" is
                // created.
                eventResult = PicSources.KeyPrefixes.withPrefix(eventResult);
                extra = entry(buildKey(eventType, eventResult), "0", false).totalSeconds;
            }
        }

        // Blocks duplicates: any pair that has already been reported stops here.
        if (isMarked(eventType, eventResult)) {
            return;
        }

        if ("pic_finish".equals(eventType)) {
            if ("end_coloring".equals(eventResult) && !isMarked(eventType, "start_coloring")) {
                return;
            } else if ("finish".equals(eventResult) && !isMarked(eventType, "end_coloring")) {
                return;
            } else if (("share_pic".equals(eventResult) || "download_pic".equals(eventResult) || "share_video".equals(eventResult) || "download_video".equals(eventResult))
                    && !isMarked(eventType, "finish")) {
                return;
            }
        } else if ("click".equals(eventResult)) {
            // check show
            if (PicSources.picSources.contains(eventType) && !isMarked(eventType, "show")) {
                markAndNotify(eventType, "show", extra, cb);
            }
        }

        // do mark
        markAndNotify(eventType, eventResult, extra, cb);

        // growth tracking
        if (eventType.equals("pic_finish")) {
            // Growth counters are recorded only after the event passes every check and is
            // reported.
            switch (eventResult) {
                case "finish":
                    GrowthTracker.recordFinishAsync();
                    break;
                case "download_pic":
                case "download_video":
                    GrowthTracker.recordDownloadAsync();
                    break;
                case "share_pic":
                case "share_video":
                    GrowthTracker.recordShareAsync();
                    break;
            }
        }
    }

    /**
     * Nothing starts once the cost has been reported. Calling this again while timing is running
     * replaces the start time.
     */
    public void startCostTiming() {
        Entry entry = entry(buildKey("pic_cost_time", PicSources.KeyPrefixes.withPrefix(picId)), "0", false);
        if (!entry.occurred) {
            entry.startTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true only when at least one whole second has elapsed. For example, stopping 2500ms
     * after the start adds 2, so "0" becomes "2". Under one second, startTime is kept and timing
     * continues. If totalSeconds cannot be parsed, the method returns false and the total is left
     * unchanged.
     */
    public boolean stopCostTiming() {
        Entry entry = entry(buildKey("pic_cost_time", PicSources.KeyPrefixes.withPrefix(picId)), "0", false);
        if (entry.startTime > 0 && !entry.occurred) {
            long costMs = System.currentTimeMillis() - entry.startTime;
            long seconds = costMs / 1000;
            if (seconds > 0) {
                try {
                    entry.totalSeconds = String.valueOf(seconds + Integer.parseInt(entry.totalSeconds));
                    entry.startTime = 0;
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * For example, ("pic_finish", "finish") gives "pic_finish_finish".
     */
    private String buildKey(String eventType, String eventResult) {
        return eventType + "_" + eventResult;
    }

    public String getPicId() {
        return picId;
    }
}
