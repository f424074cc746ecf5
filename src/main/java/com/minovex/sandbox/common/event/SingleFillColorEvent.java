/*
 * Carries the filled number as a public, mutable int for EventBus subscribers.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: one pixel of this number was filled.
 */
public class SingleFillColorEvent {
    public int tipNumber;

    public SingleFillColorEvent(int tipNumber) {
        this.tipNumber = tipNumber;
    }
}
