package com.minovex.sandbox.common.event;

/**
 * EventBus event: a banner's countdown reached its end.
 */
public class BannerCountdownFinishEvent {
}
