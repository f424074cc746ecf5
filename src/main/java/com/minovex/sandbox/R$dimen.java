/*
 * Holds eleven dimension resource identifiers for the video_common_alertview entries, int
 * constants running consecutively from 2131165560 to 2131165570 in name order; each is resolved
 * through the platform's resources and is not itself a size in pixels.
 */
package com.minovex.sandbox;

public final class R$dimen {
  public static final int mbridge_video_common_alertview_bg_padding = 2131165560;

  public static final int mbridge_video_common_alertview_button_height = 2131165561;

  public static final int mbridge_video_common_alertview_button_margintop = 2131165562;

  public static final int mbridge_video_common_alertview_button_radius = 2131165563;

  public static final int mbridge_video_common_alertview_button_textsize = 2131165564;

  public static final int mbridge_video_common_alertview_button_width = 2131165565;

  public static final int mbridge_video_common_alertview_content_margintop = 2131165566;

  public static final int mbridge_video_common_alertview_content_size = 2131165567;

  /**
   * Separate maxwidth and minwidth identifiers, 2131165568 and 2131165569, so a lookup of one
   * never yields the other.
   */
  public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131165568;

  public static final int mbridge_video_common_alertview_contentview_minwidth = 2131165569;

  public static final int mbridge_video_common_alertview_title_size = 2131165570;

  private R$dimen() {}
}
