// Stand-in for the PubMatic OpenWrap SDK under the obfuscated name the adapter uses: an error, b() its code
// (1002 no fill, 1003 timeout) and c() its message.
package com.pubmatic.sdk.common;

public class f_2 {
    private final int code;
    private final String message;

    public f_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String c() {
        return message;
    }
}
