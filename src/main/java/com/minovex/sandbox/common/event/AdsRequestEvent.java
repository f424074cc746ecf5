package com.minovex.sandbox.common.event;

/**
 * EventBus event: the color list asks for a rewarded ad.
 */
public class AdsRequestEvent {
}
