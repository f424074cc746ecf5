// Stand-in for the Chartboost SDK.
package com.chartboost.sdk.Events;

public class ChartboostCacheEvent {
    public final String location;

    public ChartboostCacheEvent(String location) {
        this.location = location;
    }
}
