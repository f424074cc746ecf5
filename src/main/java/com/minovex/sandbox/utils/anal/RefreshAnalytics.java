/*
 * Logs a successful refresh, labeled with the tab name the caller passes in.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class RefreshAnalytics {
	public static void refreshSuccess(String tab) {
		EventLogger.logEventWithParams("act_refresh", "refresh_success", tab);
	}
}
