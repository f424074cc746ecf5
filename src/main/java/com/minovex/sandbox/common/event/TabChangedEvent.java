/*
 * Public mutable tab int; values outside 1 and 2 are not rejected.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: the "me" screen switched tab (1 or 2).
 */
public class TabChangedEvent {
    public int tab;

    public TabChangedEvent(int tab) {
        this.tab = tab;
    }
}
