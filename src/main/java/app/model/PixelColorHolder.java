/*
 * Mutable box around one PixelColor reference, which can be reassigned after construction.
 */
package app.model;

import com.minovex.sandbox.model.effect.PixelColor;

/**
 * 封装PixelColor的实体
 */
public class PixelColorHolder {
    public PixelColor color;

    public PixelColorHolder(PixelColor color) {
        this.color = color;
    }
}
