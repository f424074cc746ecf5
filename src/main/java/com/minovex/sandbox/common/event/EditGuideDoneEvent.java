package com.minovex.sandbox.common.event;

/**
 * EventBus event: the edit guide was closed.
 */
public class EditGuideDoneEvent {
}
