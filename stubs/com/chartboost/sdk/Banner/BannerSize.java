// Stand-in for the Chartboost SDK.
package com.chartboost.sdk.Banner;

public enum BannerSize {
    STANDARD, MEDIUM, LEADERBOARD
}
