/*
 * Mutable record of an image, a preview Bitmap, a title and an int order; the fields start as null
 * and 0.
 */
package app.model;

import android.graphics.Bitmap;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * 封装PixelImage快照的实体
 */
public class PixelSnapshot {
    public PixelImage image;
    public Bitmap preview;
    public String title;
    public int order;
}
