package com.minovex.sandbox.common.event;

/**
 * EventBus event: an image was completed.
 */
public class ImageCompletedEvent {
}
