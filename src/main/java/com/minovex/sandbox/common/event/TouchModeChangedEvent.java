package com.minovex.sandbox.common.event;

/**
 * EventBus event: the touch mode of the editor (bucket, bomb, tip) changed.
 */
public class TouchModeChangedEvent {
}
