/*
 * Maps layout resource names to int constants, 45 values rising by one from 2131558647 to
 * 2131558691 in name order. Code passes one of these to a layout inflater or to setContentView to
 * build the view tree it names. Several entries come as landscape and portrait pairs, and because
 * each is its own identifier, choosing between them is left to the referencing code.
 */
package com.minovex.sandbox;

public final class R$layout {
  /**
   * Shares its name with R$id.mbridge_bt_container, 2131362569; the two are different resource
   * kinds, and because both are int, swapping them still compiles.
   */
  public static final int mbridge_bt_container = 2131558647;

  public static final int mbridge_cm_alertview = 2131558648;

  public static final int mbridge_cm_feedback_notice_layout = 2131558649;

  public static final int mbridge_cm_feedbackview = 2131558650;

  public static final int mbridge_cm_loading_layout = 2131558651;

  public static final int mbridge_interstitial_activity = 2131558652;

  public static final int mbridge_more_offer_activity = 2131558653;

  public static final int mbridge_nativex_fullbasescreen = 2131558654;

  public static final int mbridge_nativex_fullscreen_top = 2131558655;

  public static final int mbridge_nativex_mbmediaview = 2131558656;

  public static final int mbridge_nativex_playerview = 2131558657;

  public static final int mbridge_order_layout_item = 2131558658;

  public static final int mbridge_order_layout_list_landscape = 2131558659;

  public static final int mbridge_order_layout_list_portrait = 2131558660;

  public static final int mbridge_playercommon_player_view = 2131558661;

  public static final int mbridge_reward_activity_video_templete = 2131558662;

  public static final int mbridge_reward_activity_video_templete_transparent = 2131558663;

  public static final int mbridge_reward_clickable_cta = 2131558664;

  /**
   * The end_card layouts come as landscape and portrait, each also with a _1302 variant, four
   * identifiers from 2131558665 to 2131558668.
   */
  public static final int mbridge_reward_end_card_layout_landscape = 2131558665;

  public static final int mbridge_reward_end_card_layout_landscape_1302 = 2131558666;

  public static final int mbridge_reward_end_card_layout_portrait = 2131558667;

  public static final int mbridge_reward_end_card_layout_portrait_1302 = 2131558668;

  public static final int mbridge_reward_end_card_more_offer_item = 2131558669;

  public static final int mbridge_reward_endcard_h5 = 2131558670;

  public static final int mbridge_reward_endcard_native_half_landscape = 2131558671;

  public static final int mbridge_reward_endcard_native_half_portrait = 2131558672;

  public static final int mbridge_reward_endcard_native_hor = 2131558673;

  public static final int mbridge_reward_endcard_native_land = 2131558674;

  public static final int mbridge_reward_endcard_vast = 2131558675;

  /**
   * The layer_floor family has eight entries, the bare name, five numbered variants, bottom and
   * half_portrait, at 2131558676 to 2131558683.
   */
  public static final int mbridge_reward_layer_floor = 2131558676;

  public static final int mbridge_reward_layer_floor_302 = 2131558677;

  public static final int mbridge_reward_layer_floor_5002010 = 2131558678;

  public static final int mbridge_reward_layer_floor_802 = 2131558679;

  public static final int mbridge_reward_layer_floor_902 = 2131558680;

  public static final int mbridge_reward_layer_floor_904 = 2131558681;

  public static final int mbridge_reward_layer_floor_bottom = 2131558682;

  public static final int mbridge_reward_layer_floor_half_portrait = 2131558683;

  public static final int mbridge_reward_more_offer_view = 2131558684;

  public static final int mbridge_reward_videoend_cover = 2131558685;

  public static final int mbridge_reward_videoview_item = 2131558686;

  public static final int mbridge_reward_view_tag_item = 2131558687;

  /**
   * The same_choice_one and splash layouts end the list as two landscape and portrait pairs,
   * 2131558688 to 2131558691.
   */
  public static final int mbridge_same_choice_one_layout_landscape = 2131558688;

  public static final int mbridge_same_choice_one_layout_portrait = 2131558689;

  public static final int mbridge_splash_landscape = 2131558690;

  public static final int mbridge_splash_portrait = 2131558691;

  /**
   * Private so the class only carries constants.
   */
  private R$layout() {}
}
