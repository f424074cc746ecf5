package com.minovex.sandbox.common.event;

/**
 * EventBus event: the stored bucket, bomb or hint count changed.
 */
public class BucketCountChangedEvent {
}
