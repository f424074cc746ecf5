package com.minovex.sandbox.common.event;

/**
 * EventBus event: the daily drawer is to be closed.
 */
public class CloseDrawerEvent {
}
