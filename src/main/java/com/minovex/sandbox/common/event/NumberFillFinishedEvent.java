/*
 * Pairs the finished number with its color int in two public, mutable fields for subscribers.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: every pixel of one number is filled.
 */
public class NumberFillFinishedEvent {
    public int number;
    public int color;

    public NumberFillFinishedEvent(int number, int color) {
        this.number = number;
        this.color = color;
    }
}
