/*
 * Single-method callback that takes one value of type T and returns nothing.
 */
package com.minovex.purchase.model;

public interface IConsumer<T> {
    void accept(T t);
}
