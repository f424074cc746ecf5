package com.minovex.sandbox.common.event;

/**
 * EventBus event: the bonus category is to be shown.
 */
public class BonusCategoryEvent {
}
