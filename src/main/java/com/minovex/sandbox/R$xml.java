/*
 * Declares no xml identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$xml {
  private R$xml() {}
}
