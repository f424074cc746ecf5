/*
 * Declares no integer identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$integer {
  private R$integer() {}
}
