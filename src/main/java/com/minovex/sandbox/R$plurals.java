/*
 * Declares no plurals identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$plurals {
  private R$plurals() {}
}
