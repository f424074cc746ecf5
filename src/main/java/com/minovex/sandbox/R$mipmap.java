/*
 * Declares no mipmap identifiers; the private constructor means the class cannot be instantiated.
 */
package com.minovex.sandbox;

public final class R$mipmap {
  private R$mipmap() {}
}
