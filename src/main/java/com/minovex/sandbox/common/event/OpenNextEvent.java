/*
 * Carries the current image's id in a public, reassignable string field.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: open the image that follows the one with this event id.
 */
public class OpenNextEvent {
    public String id;

    public OpenNextEvent(String id) {
        this.id = id;
    }
}
