/*
 * Mutable PixelImage plus tag. The field itself is also marked @Nullable, so code reading it must
 * handle a null tag.
 */
package app.model;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * 与PixelImageHolder相同的结构，但命名不同
 */
public class PixelImageTagHolder {
    public PixelImage image;
    @Nullable
    public String tag;

    public PixelImageTagHolder(PixelImage image, @Nullable String tag) {
        this.image = image;
        this.tag = tag;
    }
}
