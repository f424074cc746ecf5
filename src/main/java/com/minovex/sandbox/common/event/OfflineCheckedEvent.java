package com.minovex.sandbox.common.event;

/**
 * EventBus event: the offline data check with the server finished.
 */
public class OfflineCheckedEvent {
}
