/*
 * Maps four style and theme resource names to int constants, consecutive from 2131952541 to
 * 2131952544; the private constructor blocks instantiation.
 */
package com.minovex.sandbox;

public final class R$style {
  public static final int mbridge_common_activity_style = 2131952541;

  public static final int mbridge_reward_theme = 2131952542;

  public static final int mbridge_transparent_common_activity_style = 2131952543;

  public static final int mbridge_transparent_theme = 2131952544;

  private R$style() {}
}
