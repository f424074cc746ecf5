/*
 * Logs rewarded ad attempts and displays under ad_rewarded. The caller's placement string is first
 * turned into a RewardedAdPlacement, and that placement's eventName is what gets logged.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class RewardedAdAnalytics {
	public static void tryToShow(String from) {
		EventLogger.logEventWithParams("ad_rewarded", "try_to_show", placementOf(from).eventName);
	}

	public static void showAd(String from) {
		EventLogger.logEventWithParams("ad_rewarded", "show_ad", placementOf(from).eventName);
	}


	public static RewardedAdPlacement placementOf(String from) {
		// Switching on a null string throws NullPointerException. Both daily and lock_pic map to
		// pic, and any unlisted string, such as bomb_1, falls through to unknown.
		switch (from) {
			case "turntable":
				return RewardedAdPlacement.wheel;
			case "bomb_0":
				return RewardedAdPlacement.bomb;
			case "bucket_0":
				return RewardedAdPlacement.bucket;
			case "openbonus":
				return RewardedAdPlacement.openbonus;
			case "fill_finish":
				return RewardedAdPlacement.finishGift;
			case "tips_0":
				return RewardedAdPlacement.hint;
			case "daily":
			case "lock_pic":
				return RewardedAdPlacement.pic;
			case "limit":
				return RewardedAdPlacement.popGift;
			case "import_0":
				return RewardedAdPlacement.importPic;

		}

		return RewardedAdPlacement.unknown;
	}

	public enum RewardedAdPlacement {
		pic("pic"),
		hint("hint"),
		bomb("bomb"),
		bucket("bucket"),
		finishGift("finish_gift"),
		popGift("pop_gift"),
		importPic("import"),
		openbonus("openbonus"),
		/**
		 * Constant names and logged labels can differ: wheel logs lucky_wheel, importPic logs
		 * import and finishGift logs finish_gift.
		 */
		wheel("lucky_wheel"),
		unknown("unknown");

		public final String eventName;

		RewardedAdPlacement(String eventName) {
			this.eventName = eventName;
		}
	}
}
