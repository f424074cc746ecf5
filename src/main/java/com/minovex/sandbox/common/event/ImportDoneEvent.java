package com.minovex.sandbox.common.event;

/**
 * EventBus event: a photo import finished.
 */
public class ImportDoneEvent {
}
