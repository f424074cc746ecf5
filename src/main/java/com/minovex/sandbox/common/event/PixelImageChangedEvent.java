/*
 * Carries the changed PixelImage by reference in a public, reassignable field; the constructor
 * accepts null without checks.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * EventBus event: an image's state (filled, unlocked...) changed.
 */
public class PixelImageChangedEvent {
    public PixelImage pixelImage;

    public PixelImageChangedEvent(PixelImage pixelImage) {
        this.pixelImage = pixelImage;
    }
}
