// Stand-in for the PubMatic OpenWrap SDK: the log level is only kept.
package com.pubmatic.sdk.common.log;

import com.pubmatic.sdk.common.a;

public class POBLog {
    private static a logLevel = a.Off;

    public static void setLogLevel(a level) {
        logLevel = level;
    }
}
