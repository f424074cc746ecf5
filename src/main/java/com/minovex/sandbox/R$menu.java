/*
 * Declares no menu identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$menu {
  private R$menu() {}
}
