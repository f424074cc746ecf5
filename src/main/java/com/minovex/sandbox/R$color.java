/*
 * Maps each color resource name to an int identifier for Android resource lookup, with values
 * rising by one from 2131099893 to 2131099952 across 60 fields in name order. Each field is a
 * static final int initialized from a literal, so it is a compile-time constant that the Java
 * compiler inlines into referencing classes. The value is an identifier to be resolved through the
 * platform's resources, not a color itself, and passing it where an ARGB int is expected still
 * compiles.
 */
package com.minovex.sandbox;

public final class R$color {
  public static final int mbridge_black = 2131099893;

  public static final int mbridge_black_66 = 2131099894;

  public static final int mbridge_black_alpha_50 = 2131099895;

  public static final int mbridge_cm_feedback_dialog_chice_bg_pressed = 2131099896;

  public static final int mbridge_cm_feedback_rb_text_color_color_list = 2131099897;

  public static final int mbridge_color_999999 = 2131099898;

  /**
   * This entry and the next differ only by a trailing 1 in the name and map to 2131099899 and
   * 2131099900, so a reference to either compiles and only the resolved resource shows which was
   * meant.
   */
  public static final int mbridge_color_cc000000 = 2131099899;

  public static final int mbridge_color_cc0000001 = 2131099900;

  public static final int mbridge_common_white = 2131099901;

  public static final int mbridge_cpb_blue = 2131099902;

  public static final int mbridge_cpb_blue_dark = 2131099903;

  public static final int mbridge_cpb_green = 2131099904;

  public static final int mbridge_cpb_green_dark = 2131099905;

  public static final int mbridge_cpb_grey = 2131099906;

  public static final int mbridge_cpb_red = 2131099907;

  public static final int mbridge_cpb_red_dark = 2131099908;

  public static final int mbridge_cpb_white = 2131099909;

  public static final int mbridge_dd_grey = 2131099910;

  public static final int mbridge_ee_grey = 2131099911;

  public static final int mbridge_interstitial_black = 2131099912;

  public static final int mbridge_interstitial_white = 2131099913;

  public static final int mbridge_more_offer_list_bg = 2131099914;

  public static final int mbridge_nativex_cta_txt_nor = 2131099915;

  public static final int mbridge_nativex_cta_txt_pre = 2131099916;

  public static final int mbridge_nativex_land_cta_bg_nor = 2131099917;

  public static final int mbridge_nativex_por_cta_bg_nor = 2131099918;

  public static final int mbridge_nativex_por_cta_bg_pre = 2131099919;

  /**
   * The same name also appears in R$drawable with value 2131231814, so the enclosing class decides
   * which resource a reference resolves to.
   */
  public static final int mbridge_nativex_sound_bg = 2131099920;

  public static final int mbridge_purple_200 = 2131099921;

  public static final int mbridge_purple_500 = 2131099922;

  public static final int mbridge_purple_700 = 2131099923;

  public static final int mbridge_reward_black = 2131099924;

  public static final int mbridge_reward_cta_bg = 2131099925;

  public static final int mbridge_reward_desc_textcolor = 2131099926;

  public static final int mbridge_reward_endcard_hor_bg = 2131099927;

  public static final int mbridge_reward_endcard_land_bg = 2131099928;

  public static final int mbridge_reward_endcard_line_bg = 2131099929;

  public static final int mbridge_reward_endcard_vast_bg = 2131099930;

  public static final int mbridge_reward_kiloo_background = 2131099931;

  public static final int mbridge_reward_layer_text_bg = 2131099932;

  public static final int mbridge_reward_minicard_bg = 2131099933;

  /**
   * The three six_black_transparent entries, unsuffixed, 1 and 2, are separate identifiers
   * 2131099934, 2131099935 and 2131099936.
   */
  public static final int mbridge_reward_six_black_transparent = 2131099934;

  public static final int mbridge_reward_six_black_transparent1 = 2131099935;

  public static final int mbridge_reward_six_black_transparent2 = 2131099936;

  public static final int mbridge_reward_title_textcolor = 2131099937;

  public static final int mbridge_reward_white = 2131099938;

  public static final int mbridge_splash_count_time_skip_text_color = 2131099939;

  public static final int mbridge_teal_200 = 2131099940;

  public static final int mbridge_teal_700 = 2131099941;

  public static final int mbridge_video_common_alertview_bg = 2131099942;

  /**
   * The cancel and confirm button entries each come as a bg_default and bg_pressed pair plus a
   * textcolor, six identifiers from 2131099943 to 2131099948.
   */
  public static final int mbridge_video_common_alertview_cancel_button_bg_default = 2131099943;

  public static final int mbridge_video_common_alertview_cancel_button_bg_pressed = 2131099944;

  public static final int mbridge_video_common_alertview_cancel_button_textcolor = 2131099945;

  public static final int mbridge_video_common_alertview_confirm_button_bg_default = 2131099946;

  public static final int mbridge_video_common_alertview_confirm_button_bg_pressed = 2131099947;

  public static final int mbridge_video_common_alertview_confirm_button_textcolor = 2131099948;

  public static final int mbridge_video_common_alertview_content_textcolor = 2131099949;

  public static final int mbridge_video_common_alertview_feedback_rb_bg = 2131099950;

  public static final int mbridge_video_common_alertview_title_textcolor = 2131099951;

  public static final int mbridge_white = 2131099952;

  /**
   * Private so no instance can be created; the class only serves its constants.
   */
  private R$color() {}
}
