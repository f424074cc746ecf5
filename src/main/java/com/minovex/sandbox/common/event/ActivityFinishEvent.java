package com.minovex.sandbox.common.event;

/**
 * EventBus event: the host activity is asked to finish.
 */
public class ActivityFinishEvent {
}
