/*
 * Logs shows and clicks of push notifications under act_push. Unfinished pushes carry a one-based
 * index, so index 0 logs unfinished_1, while daily pushes carry the fixed label daily.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class PushAnalytics {
	public static void showUnfinished(int index) {
		EventLogger.logEventWithParams("act_push", "show", "unfinished_" + (index + 1));
	}

	public static void clickUnfinished(int index) {
		EventLogger.logEventWithParams("act_push", "click", "unfinished_" + (index + 1));
	}

	public static void showDaily() {
		EventLogger.logEventWithParams("act_push", "show", "daily");
	}

	public static void clickDaily() {
		EventLogger.logEventWithParams("act_push", "click", "daily");
	}
}
