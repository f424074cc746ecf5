/*
 * Declares no array identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$array {
  private R$array() {}
}
