// Stand-in for TakePhoto's CompressConfig (com.jph.takephoto, not served): compression of the
// taken photo to at most maxSize bytes, and optionally to at most maxPixel on its longer side.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    private final int maxSize;
    /**
     * Fixed at 1200 in this stub; in TakePhoto the largest side in pixels is set through
     * CompressConfig.Builder.setMaxPixel.
     */
    private final int maxPixel = 1200;
    private boolean enablePixelCompress = true;

    private CompressConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options.getMaxSize());
    }

    public CompressConfig enablePixelCompress(boolean enablePixelCompress) {
        this.enablePixelCompress = enablePixelCompress;
        return this;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isEnablePixelCompress() {
        return enablePixelCompress;
    }
}
