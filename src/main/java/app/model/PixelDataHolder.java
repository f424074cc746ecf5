/*
 * Mutable box around one LocalPixelData reference, which the public field lets callers replace.
 */
package app.model;

import com.minovex.sandbox.model.common.local.LocalPixelData;

/**
 * 封装LocalPixelData的实体
 */
public class PixelDataHolder {
    public LocalPixelData pixelData;

    public PixelDataHolder(LocalPixelData pixelData) {
        this.pixelData = pixelData;
    }
}
