// Stand-in for com.mbridge.msdk.thrid.okhttp.internal.Version, the okhttp copy inside the Mintegral
// SDK: the user agent okhttp sends, "okhttp/<version>", here of the okhttp on the class path.
package com.mbridge.msdk.thrid.okhttp.internal;

public final class Version {

    private Version() {
    }

    public static String userAgent() {
        return "okhttp/" + okhttp3.OkHttp.VERSION;
    }
}
