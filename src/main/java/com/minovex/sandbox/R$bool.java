/*
 * Declares no bool identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$bool {
  private R$bool() {}
}
