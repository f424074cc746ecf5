/*
 * Mutable pairing of a PixelImage with an optional tag; the constructor accepts a null tag.
 */
package app.model;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * 封装PixelImage的实体
 */
public class PixelImageHolder {
    public PixelImage image;
    public String tag;

    public PixelImageHolder(PixelImage image, @Nullable String tag) {
        this.image = image;
        this.tag = tag;
    }
}
