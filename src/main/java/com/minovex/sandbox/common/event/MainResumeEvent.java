package com.minovex.sandbox.common.event;

/**
 * EventBus event: the main screen resumed.
 */
public class MainResumeEvent {
}
