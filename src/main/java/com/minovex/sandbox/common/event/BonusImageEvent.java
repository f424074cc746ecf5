/*
 * Wraps a list of images for EventBus delivery in a public, non-final field that receivers can
 * reassign.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

/**
 * EventBus event: bonus images to put at the top of the bonus list.
 */
public class BonusImageEvent {
    public List<PixelImage> images;

    public BonusImageEvent(List<PixelImage> images) {
        this.images = images;
    }
}
