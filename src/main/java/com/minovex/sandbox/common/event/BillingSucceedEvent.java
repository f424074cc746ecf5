package com.minovex.sandbox.common.event;

/**
 * EventBus event: a purchase went through.
 */
public class BillingSucceedEvent {
}
