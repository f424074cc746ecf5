/*
 * Logs the create screen's show and draw-click events, plus an import click that carries the count
 * as a decimal string.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class CreateAnalytics {

	public static void clickDraw() {
		EventLogger.logEvent("scr_create", "clk_draw");
	}

	public static void clickImport(int count) {
		EventLogger.logEventWithParams("scr_create", "clk_import", String.valueOf(count));
	}

	public static void show() {
		EventLogger.logEvent("scr_create", "show");
	}
}
