/*
 * One channel value, checked through AnalyticsManager.isChannelEnabled.
 */
package eventsdk;

/**
 * Where analytics events may go.
 */
public enum AnalyticsChannel {
    APP_EVENTS
}
