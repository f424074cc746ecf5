/*
 * Carries the shared PixelImage by reference in a public, reassignable field; null is accepted
 * without checks.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * EventBus event: the share screen of this image closed.
 */
public class ShareCloseEvent {
    public PixelImage pixelImage;

    public ShareCloseEvent(PixelImage pixelImage) {
        this.pixelImage = pixelImage;
    }
}
