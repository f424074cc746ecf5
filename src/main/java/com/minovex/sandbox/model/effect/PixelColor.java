/*
 * Pairs a tip number with a current color and remembers the starting color as initColor. Equality,
 * hash and ordering use only the tip number, so sorted sets and hash maps treat two entries with
 * the same number as one even when their colors differ.
 */
package com.minovex.sandbox.model.effect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PixelColor implements Comparable<PixelColor> {

    private int tipNumber;

    private int lastColor;

    private int initColor;

    /**
     * Transient fields are skipped by Gson and Java serialization, so they come back false after
     * loading.
     */
    private transient boolean playedRightAnim;

    public transient boolean isPendingRomove = false;

    public PixelColor(int tipNumber, int lastColor) {
        this.tipNumber = tipNumber;
        this.lastColor = lastColor;
        initColor=lastColor;

    }

    /**
     * Copies only the tip number and current color; initColor keeps the value this object's
     * constructor set.
     */
    public void copyFrom(PixelColor color) {
        this.tipNumber = color.tipNumber;
        this.lastColor = color.lastColor;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PixelColor that = (PixelColor) obj;
        return tipNumber == that.tipNumber;
    }

    @Override
    public int compareTo(@NonNull PixelColor o) {
        // Orders by ascending tip number, so 2 sorts before 7.
        return Integer.compare(this.tipNumber, o.tipNumber);
    }

    public int getInitColor(){
        return initColor;
    }

    public int getLastColor() {
        return lastColor;
    }

    public int getTipNumber() {
        return tipNumber;
    }

    @Override
    public int hashCode() {
        return tipNumber;
    }

    public boolean isPlayedRightAnim() {
        return playedRightAnim;
    }

    public void setLastColor(int lastColor) {
        this.lastColor = lastColor;
    }

    public void setPlayedRightAnim(boolean playedRightAnim) {
        this.playedRightAnim = playedRightAnim;
    }

}
