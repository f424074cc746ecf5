/*
 * With no setters or constructor, the fields stay null and 0 unless a reflective JSON reader fills
 * them; type is not checked against the two values.
 */
package com.minovex.sandbox.model.effect;

/**
 * Unlock rule of a color effect as read from coloreffect/color_effects.json: type "finish" counts
 * completed images, type "open" counts days the app was opened; count is the number needed.
 */
public class ColorEffectsUnlockRule {

    private String type;

    private int count;

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
