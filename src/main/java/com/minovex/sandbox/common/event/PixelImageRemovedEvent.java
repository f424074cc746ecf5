/*
 * Carries the removed PixelImage by reference in a public, reassignable field; null is accepted
 * without checks.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * EventBus event: an image was removed.
 */
public class PixelImageRemovedEvent {
    public PixelImage pixelImage;

    public PixelImageRemovedEvent(PixelImage pixelImage) {
        this.pixelImage = pixelImage;
    }
}
