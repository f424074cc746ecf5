/*
 * Logs analytics events for the achievement screen and dialog. Most methods turn an achievement
 * group code and a zero-based index into a label such as finish_pic_3, and pass it to
 * EventLogger.logEventWithParams with a fixed screen or dialog key and an action name. Every
 * label-building method relies on achievementGroupName for the prefix. No state is kept, and each
 * call logs on its own.
 */
package com.minovex.sandbox.utils.anal;

import app.core2.EventLogger;

public class AchievementAnalytics {
	public static void finishAchievement(int type, int index) {
		// The index is zero-based, so type 10 with index 2 gives the label finish_pic_3.
		EventLogger.logEventWithParams("act_ach", "finish", achievementGroupName(type)
				+ "_" + (index + 1));
	}

	public static void showAchievement(int type, int index) {
		EventLogger.logEventWithParams("dlg_ach", "show", achievementGroupName(type)
				+ "_" + (index + 1));
	}

	public static void closeAchievement(int type, int index) {
		EventLogger.logEventWithParams("dlg_ach", "clk_close", achievementGroupName(type)
				+ "_" + (index + 1));
	}

	public static void clickClaim(int type, int index) {
		EventLogger.logEventWithParams("dlg_ach", "clk_claim", achievementGroupName(type)
				+ "_" + (index + 1));
	}

	public static void slideAchievement(int type, int index) {
		EventLogger.logEventWithParams("scr_ach", "slide", achievementGroupName(type)
				+ "_" + (index + 1));
	}

	public static void showFrom(String from) {
		EventLogger.logEventWithParams("scr_ach", "show_from", from);
	}


	/**
	 * Logs three separate events, one per item count, each turned into decimal text by
	 * String.valueOf. Negative counts are logged as given.
	 */
	public static void recordCounts( int bomb, int bucket, int hint) {
		String bombCount = String.valueOf(bomb);
		String bucketCount = String.valueOf(bucket);
		String hintCount = String.valueOf(hint);
		EventLogger.logEventWithParams("scr_ach", "bomb_count", bombCount);
		EventLogger.logEventWithParams("scr_ach", "bucket_count", bucketCount);
		EventLogger.logEventWithParams("scr_ach", "hint_count", hintCount);
	}

	/**
	 * The count is logged as its decimal string, so 7 becomes "7".
	 */
	public static void finishedCount(int finishedCount) {
		String ac = String.valueOf(finishedCount);
		EventLogger.logEventWithParams("scr_ach", "finished_count", ac);
	}

	public static void clickAchievementCard(int type, int index, int status) {

		String tag;
		// Status 2, 1 and 0 each pick a tag. Any other status, including a negative one, is logged
		// as unknown rather than failing.
		switch (status) {
			case 2:
				tag = "clk_card_get_ach";
				break;
			case 1:
				tag = "clk_claim";
				break;
			case 0:
				tag = "clk_card_lock_ach";
				break;
			default:
				tag = "unknown";
		}
		EventLogger.logEventWithParams("scr_ach", tag, achievementGroupName(type) + "_" + (index + 1));
	}

	/**
	 * Maps the group codes 10 through 90 in steps of ten to label prefixes. Any other code, such
	 * as 15 or 0, returns unknown, which still builds a label like unknown_1.
	 */
	public static String achievementGroupName(int type) {
		switch (type) {
			case 10:
				return "finish_pic";
			case 20:
				return "return_app";
			case 30:
				return "finish_block";
			case 40:
				return "share_pic";
			case 50:
				return "download_pic";
			case 70:
				return "finish_theme";
			case 60:
				return "finish_daily";
			case 80:
				return "finish_packs";
			case 90:
				return "finish_bonus";
			default:
				return "unknown";
		}

	}
}
