/*
 * Mutable box holding a list of PixelImage, stored as given in a public field.
 */
package app.model;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

/**
 * 封装PixelImage列表的实体
 */
public class PixelImageListHolder {
    public List<PixelImage> images;

    public PixelImageListHolder(List<PixelImage> images) {
        this.images = images;
    }
}
