package com.minovex.sandbox.common.event;

/**
 * EventBus event: the completed-mark setting changed.
 */
public class CompletedMarkEvent {
}
