// Stand-in for the PubMatic OpenWrap SDK under the obfuscated name the adapter uses: an ad size
// (c is 320x50).
package com.pubmatic.sdk.common;

public class b {
    public static final b c = new b(320, 50);

    private final int width;
    private final int height;

    public b(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
