/*
 * Logs interstitial ad attempts and displays under ad_inter, labeled with the point in the
 * coloring flow taken from InterstitialAdEvent.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class InterstitialAdAnalytics {
	public static void tryToShow(InterstitialAdEvent event) {
		EventLogger.logEventWithParams("ad_inter", "try_to_show", event.eventName);
	}

	public static void showAd(InterstitialAdEvent event) {
		EventLogger.logEventWithParams("ad_inter", "show_ad", event.eventName);
	}

	public enum InterstitialAdEvent {
		enterColoring("enter_coloring"),
		exitColoring("exit_coloring"),
		finishColoring("finish_coloring");


		/**
		 * This is the logged label. A null event passed to tryToShow or showAd throws
		 * NullPointerException when the field is read.
		 */
		final String eventName;

		InterstitialAdEvent(String eventName) {
			this.eventName = eventName;
		}
	}
}
