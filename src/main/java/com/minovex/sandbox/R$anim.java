/*
 * Holds two animation resource identifiers, 2130772002 and 2130772003, as int constants; the
 * private constructor blocks instantiation.
 */
package com.minovex.sandbox;

public final class R$anim {
  public static final int mbridge_reward_activity_open = 2130772002;

  public static final int mbridge_reward_activity_stay = 2130772003;

  private R$anim() {}
}
