/*
 * Logs the 3D guide dialog's show, continue and close events under dlg_3d_guide, and clickContinue
 * sends the page number in decimal as given.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class Guide3dAnalytics {

	public static void show() {
		EventLogger.logEvent("dlg_3d_guide", "show");
	}

	public static void clickContinue(int page) {
		EventLogger.logEventWithParams("dlg_3d_guide", "clk_continue", String.valueOf(page));
	}

	public static void closeGuide() {
		EventLogger.logEvent("dlg_3d_guide", "clk_close");
	}
}
