/*
 * Immutable flag event; the value is fixed in the constructor and read back only through
 * isVisible.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: the daily box is shown or hidden.
 */
public class BoxVisibilityEvent {
    private final boolean visible;

    public BoxVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
