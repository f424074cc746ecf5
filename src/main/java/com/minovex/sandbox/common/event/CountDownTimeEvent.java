/*
 * Immutable event carrying one long value fixed at construction; neither its unit nor its range is
 * checked here.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: the time the daily countdown runs to.
 */
public class CountDownTimeEvent {
    private final long countDownTime;

    public CountDownTimeEvent(long countDownTime) {
        this.countDownTime = countDownTime;
    }

    public long getCountDownTime() {
        return countDownTime;
    }
}
