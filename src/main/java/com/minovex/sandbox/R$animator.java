/*
 * Declares no animator identifiers; the private constructor means the class cannot be
 * instantiated.
 */
package com.minovex.sandbox;

public final class R$animator {
  private R$animator() {}
}
