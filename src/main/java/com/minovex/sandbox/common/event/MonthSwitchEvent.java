/*
 * Immutable event holding the target month key as a string; its "year_month" shape is not checked
 * here.
 */
package com.minovex.sandbox.common.event;

/**
 * EventBus event: the daily list is to move to a month, keyed "year_month".
 */
public class MonthSwitchEvent {
    private final String monthKey;

    public MonthSwitchEvent(String monthKey) {
        this.monthKey = monthKey;
    }

    public String getMonthKey() {
        return monthKey;
    }
}
