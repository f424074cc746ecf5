package com.minovex.sandbox.common.event;

/**
 * EventBus event: a guide view is to be closed.
 */
public class GuideCloseEvent {
}
