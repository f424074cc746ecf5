/*
 * Declares no raw identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$raw {
  private R$raw() {}
}
