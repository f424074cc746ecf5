/*
 * Declares no interpolator identifiers; the private constructor means the class cannot be
 * instantiated.
 */
package com.minovex.sandbox;

public final class R$interpolator {
  private R$interpolator() {}
}
