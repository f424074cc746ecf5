/*
 * Declares no font identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$font {
  private R$font() {}
}
