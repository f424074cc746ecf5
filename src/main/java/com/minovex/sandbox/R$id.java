/*
 * Maps view identifiers to int constants, 182 values rising by one from 2131362558 to 2131362739
 * in name order. Layout files assign these identifiers to views, and code finds a view by passing
 * one to a lookup such as findViewById, which returns null when the searched hierarchy holds no
 * view with that identifier. Because the constants are inlined ints, the same value serves every
 * layout that declares the name, and which view it finds depends on the hierarchy searched.
 */
package com.minovex.sandbox;

public final class R$id {
  /**
   * The three camelCase names, Attached, Clicked and Detached, take the lowest values, 2131362558
   * to 2131362560, because the listing follows ascending name order and an uppercase letter sorts
   * before an underscore.
   */
  public static final int mbridgeAttached = 2131362558;

  public static final int mbridgeClicked = 2131362559;

  public static final int mbridgeDetached = 2131362560;

  public static final int mbridge_animation_click_view = 2131362561;

  /**
   * The seven bottom_ entries mirror the seven top_ entries further down name for name, and each
   * top_ value is its bottom_ partner plus 135; for example, bottom_finger_bg is 2131362562 and
   * top_finger_bg is 2131362697.
   */
  public static final int mbridge_bottom_finger_bg = 2131362562;

  public static final int mbridge_bottom_icon_iv = 2131362563;

  public static final int mbridge_bottom_item_rl = 2131362564;

  public static final int mbridge_bottom_iv = 2131362565;

  public static final int mbridge_bottom_play_bg = 2131362566;

  public static final int mbridge_bottom_ration = 2131362567;

  public static final int mbridge_bottom_title_tv = 2131362568;

  /**
   * Also declared in R$layout with value 2131558647; this one, 2131362569, names a view and the
   * other names a layout file, and passing one where the other is expected compiles because both
   * are int.
   */
  public static final int mbridge_bt_container = 2131362569;

  public static final int mbridge_bt_container_root = 2131362570;

  public static final int mbridge_center_view = 2131362571;

  public static final int mbridge_choice_frl = 2131362572;

  public static final int mbridge_choice_one_countdown_tv = 2131362573;

  public static final int mbridge_cta_layout = 2131362574;

  public static final int mbridge_ec_layout_center = 2131362575;

  public static final int mbridge_ec_layout_top = 2131362576;

  /**
   * The full_ group spans thirteen identifiers, from full_animation_content at 2131362577 to
   * full_tv_install at 2131362589.
   */
  public static final int mbridge_full_animation_content = 2131362577;

  public static final int mbridge_full_animation_player = 2131362578;

  public static final int mbridge_full_iv_close = 2131362579;

  public static final int mbridge_full_pb_loading = 2131362580;

  public static final int mbridge_full_player_parent = 2131362581;

  public static final int mbridge_full_rl_close = 2131362582;

  public static final int mbridge_full_rl_playcontainer = 2131362583;

  public static final int mbridge_full_tv_display_content = 2131362584;

  public static final int mbridge_full_tv_display_description = 2131362585;

  public static final int mbridge_full_tv_display_icon = 2131362586;

  public static final int mbridge_full_tv_display_title = 2131362587;

  public static final int mbridge_full_tv_feeds_star = 2131362588;

  public static final int mbridge_full_tv_install = 2131362589;

  /**
   * The interstitial_ views are three consecutive identifiers, iv_close, pb and wv, at 2131362590
   * to 2131362592.
   */
  public static final int mbridge_interstitial_iv_close = 2131362590;

  public static final int mbridge_interstitial_pb = 2131362591;

  public static final int mbridge_interstitial_wv = 2131362592;

  /**
   * iv_adbanner and iv_adbanner_bg are adjacent identifiers 2131362593 and 2131362594.
   */
  public static final int mbridge_iv_adbanner = 2131362593;

  public static final int mbridge_iv_adbanner_bg = 2131362594;

  public static final int mbridge_iv_appicon = 2131362595;

  /**
   * mbridge_iv_close, 2131362596, is distinct from the other close identifiers such as
   * full_iv_close, interstitial_iv_close and order_view_iv_close, so code must use the one that
   * the searched layout declares.
   */
  public static final int mbridge_iv_close = 2131362596;

  public static final int mbridge_iv_flag = 2131362597;

  public static final int mbridge_iv_icon = 2131362598;

  public static final int mbridge_iv_iconbg = 2131362599;

  public static final int mbridge_iv_link = 2131362600;

  public static final int mbridge_iv_logo = 2131362601;

  public static final int mbridge_iv_pause = 2131362602;

  public static final int mbridge_iv_play = 2131362603;

  public static final int mbridge_iv_playend_pic = 2131362604;

  /**
   * iv_sound and iv_sound_animation, 2131362605 and 2131362606, are view identifiers distinct from
   * R$drawable.mbridge_nativex_sound_animation, a different resource kind with value 2131231813.
   */
  public static final int mbridge_iv_sound = 2131362605;

  public static final int mbridge_iv_sound_animation = 2131362606;

  public static final int mbridge_iv_vastclose = 2131362607;

  public static final int mbridge_iv_vastok = 2131362608;

  public static final int mbridge_layout_bottomLayout = 2131362609;

  public static final int mbridge_ll_loading = 2131362610;

  public static final int mbridge_ll_playerview_container = 2131362611;

  /**
   * The lv_ group holds ten identifiers, 2131362612 to 2131362621.
   */
  public static final int mbridge_lv_desc_tv = 2131362612;

  public static final int mbridge_lv_icon_iv = 2131362613;

  public static final int mbridge_lv_item_rl = 2131362614;

  public static final int mbridge_lv_iv = 2131362615;

  public static final int mbridge_lv_iv_bg = 2131362616;

  public static final int mbridge_lv_iv_burl = 2131362617;

  public static final int mbridge_lv_iv_cover = 2131362618;

  /**
   * lv_sv_starlevel here and sv_starlevel further down are separate identifiers, 2131362619 and
   * 2131362688.
   */
  public static final int mbridge_lv_sv_starlevel = 2131362619;

  public static final int mbridge_lv_title_tv = 2131362620;

  public static final int mbridge_lv_tv_install = 2131362621;

  public static final int mbridge_more_offer_ll_item = 2131362622;

  public static final int mbridge_moreoffer_hls = 2131362623;

  public static final int mbridge_my_big_img = 2131362624;

  public static final int mbridge_native_ec_controller = 2131362625;

  public static final int mbridge_native_ec_layer_layout = 2131362626;

  public static final int mbridge_native_ec_layout = 2131362627;

  /**
   * native_endcard_feed_btn and native_order_camp_feed_btn are distinct identifiers, 2131362628
   * and 2131362630, despite their shared feed_btn ending.
   */
  public static final int mbridge_native_endcard_feed_btn = 2131362628;

  public static final int mbridge_native_order_camp_controller = 2131362629;

  public static final int mbridge_native_order_camp_feed_btn = 2131362630;

  public static final int mbridge_native_pb = 2131362631;

  public static final int mbridge_native_rl_root = 2131362632;

  public static final int mbridge_nativex_webview_layout = 2131362633;

  public static final int mbridge_nativex_webview_layout_webview = 2131362634;

  /**
   * The order_view_ entries h_lv, iv_close and lv take 2131362635 to 2131362637, with
   * order_viewed_tv right after at 2131362638.
   */
  public static final int mbridge_order_view_h_lv = 2131362635;

  public static final int mbridge_order_view_iv_close = 2131362636;

  public static final int mbridge_order_view_lv = 2131362637;

  public static final int mbridge_order_viewed_tv = 2131362638;

  /**
   * The three playercommon_ identifiers, 2131362639 to 2131362641, are separate from the full_
   * player identifiers above.
   */
  public static final int mbridge_playercommon_ll_loading = 2131362639;

  public static final int mbridge_playercommon_ll_sur_container = 2131362640;

  public static final int mbridge_playercommon_rl_root = 2131362641;

  /**
   * progress, progressBar and progressBar1 are three separate identifiers, 2131362642 to
   * 2131362644; the trailing 1 marks a different view identifier, not a second instance of the
   * same one.
   */
  public static final int mbridge_progress = 2131362642;

  public static final int mbridge_progressBar = 2131362643;

  public static final int mbridge_progressBar1 = 2131362644;

  /**
   * The reward_ group runs from reward_bottom_layout at 2131362645 to reward_title_tv at
   * 2131362664, twenty identifiers.
   */
  public static final int mbridge_reward_bottom_layout = 2131362645;

  public static final int mbridge_reward_bottom_widget = 2131362646;

  public static final int mbridge_reward_choice_one_like_iv = 2131362647;

  public static final int mbridge_reward_click_tv = 2131362648;

  public static final int mbridge_reward_cta_layout = 2131362649;

  public static final int mbridge_reward_desc_tv = 2131362650;

  public static final int mbridge_reward_end_card_item_iv = 2131362651;

  public static final int mbridge_reward_end_card_item_title_tv = 2131362652;

  public static final int mbridge_reward_end_card_like_tv = 2131362653;

  public static final int mbridge_reward_end_card_more_offer_rl = 2131362654;

  public static final int mbridge_reward_end_card_offer_title_rl = 2131362655;

  public static final int mbridge_reward_header_layout = 2131362656;

  public static final int mbridge_reward_icon_riv = 2131362657;

  public static final int mbridge_reward_logo_iv = 2131362658;

  public static final int mbridge_reward_popview = 2131362659;

  public static final int mbridge_reward_root_container = 2131362660;

  public static final int mbridge_reward_scale_webview_layout = 2131362661;

  public static final int mbridge_reward_segment_progressbar = 2131362662;

  public static final int mbridge_reward_stars_mllv = 2131362663;

  public static final int mbridge_reward_title_tv = 2131362664;

  public static final int mbridge_rl_content = 2131362665;

  public static final int mbridge_rl_mediaview_root = 2131362666;

  public static final int mbridge_rl_playing_close = 2131362667;

  /**
   * sound_switch, 2131362668, is a view identifier and is unrelated to the sound drawables, whose
   * values lie in a different range.
   */
  public static final int mbridge_sound_switch = 2131362668;

  /**
   * The splash_ entries run from splash_feedback at 2131362669 to splash_tv_title at 2131362687,
   * nineteen identifiers; splash_landscape_foreground and splash_layout_foreground are distinct
   * values, 2131362675 and 2131362677.
   */
  public static final int mbridge_splash_feedback = 2131362669;

  public static final int mbridge_splash_iv_foregroundimage = 2131362670;

  public static final int mbridge_splash_iv_icon = 2131362671;

  public static final int mbridge_splash_iv_image = 2131362672;

  public static final int mbridge_splash_iv_image_bg = 2131362673;

  public static final int mbridge_splash_iv_link = 2131362674;

  public static final int mbridge_splash_landscape_foreground = 2131362675;

  public static final int mbridge_splash_layout_appinfo = 2131362676;

  public static final int mbridge_splash_layout_foreground = 2131362677;

  public static final int mbridge_splash_topcontroller = 2131362678;

  public static final int mbridge_splash_tv_adcircle = 2131362679;

  public static final int mbridge_splash_tv_adrect = 2131362680;

  public static final int mbridge_splash_tv_app_desc = 2131362681;

  public static final int mbridge_splash_tv_appinfo = 2131362682;

  public static final int mbridge_splash_tv_click = 2131362683;

  public static final int mbridge_splash_tv_permission = 2131362684;

  public static final int mbridge_splash_tv_privacy = 2131362685;

  public static final int mbridge_splash_tv_skip = 2131362686;

  public static final int mbridge_splash_tv_title = 2131362687;

  public static final int mbridge_sv_starlevel = 2131362688;

  public static final int mbridge_tag_icon = 2131362689;

  public static final int mbridge_tag_title = 2131362690;

  public static final int mbridge_temp_container = 2131362691;

  public static final int mbridge_textView = 2131362692;

  public static final int mbridge_text_layout = 2131362693;

  public static final int mbridge_textureview = 2131362694;

  public static final int mbridge_title_layout = 2131362695;

  public static final int mbridge_top_control = 2131362696;

  public static final int mbridge_top_finger_bg = 2131362697;

  public static final int mbridge_top_icon_iv = 2131362698;

  public static final int mbridge_top_item_rl = 2131362699;

  public static final int mbridge_top_iv = 2131362700;

  public static final int mbridge_top_play_bg = 2131362701;

  public static final int mbridge_top_ration = 2131362702;

  public static final int mbridge_top_title_tv = 2131362703;

  /**
   * The tv_ group holds thirteen identifiers, 2131362704 to 2131362716; tv_number and
   * tv_number_layout are separate values, 2131362711 and 2131362712.
   */
  public static final int mbridge_tv_appdesc = 2131362704;

  public static final int mbridge_tv_apptitle = 2131362705;

  public static final int mbridge_tv_count = 2131362706;

  public static final int mbridge_tv_cta = 2131362707;

  public static final int mbridge_tv_desc = 2131362708;

  public static final int mbridge_tv_flag = 2131362709;

  public static final int mbridge_tv_install = 2131362710;

  public static final int mbridge_tv_number = 2131362711;

  public static final int mbridge_tv_number_layout = 2131362712;

  public static final int mbridge_tv_reward_status = 2131362713;

  public static final int mbridge_tv_title = 2131362714;

  public static final int mbridge_tv_vasttag = 2131362715;

  public static final int mbridge_tv_vasttitle = 2131362716;

  /**
   * The vec_ group holds five identifiers, btn, iv_close, iv_icon, tv_desc and tv_title, at
   * 2131362717 to 2131362721.
   */
  public static final int mbridge_vec_btn = 2131362717;

  public static final int mbridge_vec_iv_close = 2131362718;

  public static final int mbridge_vec_iv_icon = 2131362719;

  public static final int mbridge_vec_tv_desc = 2131362720;

  public static final int mbridge_vec_tv_title = 2131362721;

  public static final int mbridge_vfpv = 2131362722;

  public static final int mbridge_vfpv_fl = 2131362723;

  /**
   * The six video_common_alertview_ view identifiers, 2131362724 to 2131362729, share their stem
   * with the R$dimen entries but are a separate resource kind with unrelated values.
   */
  public static final int mbridge_video_common_alertview_cancel_button = 2131362724;

  public static final int mbridge_video_common_alertview_confirm_button = 2131362725;

  public static final int mbridge_video_common_alertview_contentview = 2131362726;

  public static final int mbridge_video_common_alertview_contentview_scrollview = 2131362727;

  public static final int mbridge_video_common_alertview_private_action_button = 2131362728;

  public static final int mbridge_video_common_alertview_titleview = 2131362729;

  public static final int mbridge_video_progress_bar = 2131362730;

  /**
   * The four video_templete_ entries take 2131362731 to 2131362734.
   */
  public static final int mbridge_video_templete_container = 2131362731;

  public static final int mbridge_video_templete_progressbar = 2131362732;

  public static final int mbridge_video_templete_videoview = 2131362733;

  public static final int mbridge_video_templete_webview_parent = 2131362734;

  public static final int mbridge_videoview_bg = 2131362735;

  public static final int mbridge_view_cover = 2131362736;

  public static final int mbridge_viewgroup_ctaroot = 2131362737;

  /**
   * windwv_close and windwv_content_rl end the list at 2131362738 and 2131362739, the highest
   * identifiers in the class.
   */
  public static final int mbridge_windwv_close = 2131362738;

  public static final int mbridge_windwv_content_rl = 2131362739;

  /**
   * Private, so the class holds only its constants and cannot be instantiated.
   */
  private R$id() {}
}
