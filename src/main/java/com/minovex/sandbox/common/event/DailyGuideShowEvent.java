package com.minovex.sandbox.common.event;

/**
 * EventBus event: the daily guide is to be shown.
 */
public class DailyGuideShowEvent {
}
