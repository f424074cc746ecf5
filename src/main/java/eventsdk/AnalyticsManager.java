/*
 * Holds process-wide static switches for analytics: the application context, a debug flag and the
 * set of enabled channels. All of them are guarded by the class lock, so changes made on one
 * thread are seen by calls on any other.
 */
package eventsdk;

import android.app.Application;
import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Set-up of the analytics event channels: which channels are on, and whether events are also
 * written to the debug log.
 */
public class AnalyticsManager {
    private static Context context;
    private static boolean debugEnabled;
    /**
     * Starts empty, so isChannelEnabled is false for every channel until enableChannel adds it;
     * channels are never removed.
     */
    private static final Set<AnalyticsChannel> enabledChannels = EnumSet.noneOf(AnalyticsChannel.class);

    public static synchronized void initialize(Application application) {
        context = application.getApplicationContext();
    }

    public static synchronized void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static synchronized void enableChannel(AnalyticsChannel channel) {
        enabledChannels.add(channel);
    }

    public static synchronized boolean isChannelEnabled(AnalyticsChannel channel) {
        return enabledChannels.contains(channel);
    }
}
