/*
 * Carries the changed LocalPixelData by reference in a public, reassignable field; the constructor
 * accepts null without checks.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.common.local.LocalPixelData;

/**
 * EventBus event: the local progress data (filled and unlocked ids) changed.
 */
public class LocalPixelDataChangedEvent {
    public LocalPixelData data;

    public LocalPixelDataChangedEvent(LocalPixelData data) {
        this.data = data;
    }
}
