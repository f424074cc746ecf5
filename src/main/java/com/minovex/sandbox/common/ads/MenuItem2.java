/*
 * Carries one rewarded-video request as four immutable fields. The static helper turns a source
 * key into its analytics event name through RewardedAdAnalytics.
 */
package com.minovex.sandbox.common.ads;

import com.minovex.sandbox.utils.anal.RewardedAdAnalytics;

/**
 * Request, posted on the EventBus, to show a rewarded video; MainActivity shows it and runs the
 * action once the user is rewarded.
 */
public class MenuItem2 {
    /** The source of the request, e.g. "tips_0", "lock_pic", "turntable". */
    public final String key;
    /** The ad show id that ties the request's events together. */
    public final String description;
    /** The image or item the reward is for, for events; may be null. */
    public final String eventId;
    /** Run when the user is rewarded; may be null. */
    public final Runnable action;

    public MenuItem2(String key, String description, String eventId, Runnable action) {
        this.key = key;
        this.description = description;
        this.eventId = eventId;
        this.action = action;
    }

    /**
     * The name under which a source's reward dialog is logged ("dlg_ad_" + name), e.g. "pic" for
     * "daily" and "lock_pic".
     */
    public static String mapToCategory(String key) {
        // Delegates wholly to RewardedAdAnalytics.placementOf, so a key's event name is changed
        // there, not here.
        return RewardedAdAnalytics.placementOf(key).eventName;
    }
}
