package com.minovex.sandbox.common.event;

/**
 * EventBus event: the selected color changed.
 */
public class ColorChangedEvent {
}
