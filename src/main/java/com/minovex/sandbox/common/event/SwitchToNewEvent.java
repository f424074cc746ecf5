package com.minovex.sandbox.common.event;

/**
 * EventBus event: the list is to switch to the new images.
 */
public class SwitchToNewEvent {
}
