/*
 * Holds six attribute resource identifiers as compile-time int constants, consecutive from
 * 2130969323 to 2130969328 in name order; the private constructor blocks instantiation.
 */
package com.minovex.sandbox;

public final class R$attr {
  public static final int mbridge_click = 2130969323;

  public static final int mbridge_data = 2130969324;

  public static final int mbridge_effect = 2130969325;

  public static final int mbridge_effect_strategy = 2130969326;

  public static final int mbridge_report = 2130969327;

  public static final int mbridge_strategy = 2130969328;

  private R$attr() {}
}
