package com.minovex.sandbox.common.event;

/**
 * EventBus event: the daily countdown reached its end.
 */
public class CountDownFinishEvent {
}
