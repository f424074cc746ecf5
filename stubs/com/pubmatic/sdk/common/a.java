// Stand-in for the PubMatic OpenWrap SDK under the obfuscated name the adapter uses: the log level POBLog
// takes.
package com.pubmatic.sdk.common;

public enum a {
    Debug, Off
}
