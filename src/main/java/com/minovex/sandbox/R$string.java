/*
 * Maps string resource names to int constants, 26 values rising by one from 2131886601 to
 * 2131886626 in name order. Each is resolved to text through a call such as getString, which picks
 * the translation for the current locale. The int itself is never the text, so concatenating it
 * prints the number.
 */
package com.minovex.sandbox;

public final class R$string {
  public static final int mbridge_cm_feedback_btn_text = 2131886601;

  public static final int mbridge_cm_feedback_dialog_close_close = 2131886602;

  public static final int mbridge_cm_feedback_dialog_close_submit = 2131886603;

  /**
   * The six feedback dialog_content_ entries, fraud through sound_problems, are consecutive
   * identifiers 2131886604 to 2131886609.
   */
  public static final int mbridge_cm_feedback_dialog_content_fraud = 2131886604;

  public static final int mbridge_cm_feedback_dialog_content_misleading = 2131886605;

  public static final int mbridge_cm_feedback_dialog_content_not_play = 2131886606;

  public static final int mbridge_cm_feedback_dialog_content_other = 2131886607;

  public static final int mbridge_cm_feedback_dialog_content_por_violence = 2131886608;

  public static final int mbridge_cm_feedback_dialog_content_sound_problems = 2131886609;

  public static final int mbridge_cm_feedback_dialog_privacy_des = 2131886610;

  public static final int mbridge_cm_feedback_dialog_submit_notice = 2131886611;

  public static final int mbridge_cm_feedback_dialog_title = 2131886612;

  public static final int mbridge_reward_appdesc = 2131886613;

  public static final int mbridge_reward_apptitle = 2131886614;

  public static final int mbridge_reward_clickable_cta_btntext = 2131886615;

  public static final int mbridge_reward_endcard_ad = 2131886616;

  public static final int mbridge_reward_endcard_vast_notice = 2131886617;

  public static final int mbridge_reward_heat_count_unit = 2131886618;

  public static final int mbridge_reward_install = 2131886619;

  public static final int mbridge_reward_video_view_reward_time_complete = 2131886620;

  public static final int mbridge_reward_video_view_reward_time_left = 2131886621;

  public static final int mbridge_reward_video_view_reward_time_left_skip_time = 2131886622;

  public static final int mbridge_reward_viewed_text_str = 2131886623;

  /**
   * can_skip, can_skip_not and can_skip_s are three separate strings, 2131886624 to 2131886626, so
   * each must be resolved by its own name.
   */
  public static final int mbridge_splash_count_time_can_skip = 2131886624;

  public static final int mbridge_splash_count_time_can_skip_not = 2131886625;

  public static final int mbridge_splash_count_time_can_skip_s = 2131886626;

  /**
   * Private so no instance can be made.
   */
  private R$string() {}
}
