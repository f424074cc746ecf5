/*
 * Four public, mutable fields set without checks by one constructor; the image is held by
 * reference, so subscribers see any later change to that same object.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * EventBus event: the list image at this position finished rendering. packId is set for images
 * of a pack; skip marks loads that are not to be counted as shown.
 */
public class PixelImageLoadEvent {
    public int position;
    public PixelImage pixelImage;
    public String packId;
    public boolean skip;

    public PixelImageLoadEvent(int position, PixelImage pixelImage, String packId, boolean skip) {
        this.position = position;
        this.pixelImage = pixelImage;
        this.packId = packId;
        this.skip = skip;
    }
}
