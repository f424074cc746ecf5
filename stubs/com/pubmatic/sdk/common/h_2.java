// Stand-in for the PubMatic OpenWrap SDK under the obfuscated name the adapter uses: i() is the SDK
// instance, j(info) sets the application info (as OpenWrapSDK.setApplicationInfo).
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.l.c;

public class h_2 {
    private static final h_2 instance = new h_2();

    private h_2() {
    }

    public static h_2 i() {
        return instance;
    }

    public void j(c applicationInfo) {
        OpenWrapSDK.setApplicationInfo(applicationInfo);
    }
}
