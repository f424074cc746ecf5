package app.model;

import com.minovex.sandbox.common.event.BillingSucceedEvent;

/**
 * EventBus event: a purchase has just made the user VIP. It is a BillingSucceedEvent, so
 * subscribers to either type receive it.
 */
public class BillingSucceededEvent extends BillingSucceedEvent {
}
