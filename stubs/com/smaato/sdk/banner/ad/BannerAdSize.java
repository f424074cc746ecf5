// Stand-in for the Smaato SDK.
package com.smaato.sdk.banner.ad;

public enum BannerAdSize {
    XX_LARGE_320x50, LEADERBOARD_728x90, MEDIUM_RECTANGLE_300x250
}
