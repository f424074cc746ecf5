// Stand-in for the Smaato SDK.
package com.smaato.sdk.banner.widget;

public enum BannerError {
    NO_AD_AVAILABLE, INVALID_REQUEST, NETWORK_ERROR, INTERNAL_ERROR, CREATIVE_RESOURCE_EXPIRED, AD_UNLOADED
}
