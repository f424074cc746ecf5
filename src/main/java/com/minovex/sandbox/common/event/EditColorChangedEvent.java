/*
 * Carries the picked PixelColor by reference in a public, reassignable field; null is not
 * rejected.
 */
package com.minovex.sandbox.common.event;

import com.minovex.sandbox.model.effect.PixelColor;

/**
 * EventBus event: the color picked in the editor's color list.
 */
public class EditColorChangedEvent {
    public PixelColor color;

    public EditColorChangedEvent(PixelColor color) {
        this.color = color;
    }
}
