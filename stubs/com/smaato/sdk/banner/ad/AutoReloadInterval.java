// Stand-in for the Smaato SDK.
package com.smaato.sdk.banner.ad;

public enum AutoReloadInterval {
    DISABLED, DEFAULT
}
