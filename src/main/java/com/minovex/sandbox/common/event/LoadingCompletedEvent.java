package com.minovex.sandbox.common.event;

/**
 * EventBus event: the image to color finished loading.
 */
public class LoadingCompletedEvent {
}
