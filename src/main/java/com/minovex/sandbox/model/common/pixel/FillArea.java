/*
 * Describes a fill of one grid cell at x, y with a color and a colorWithoutAlpha. Equality and
 * hash use only the position, so a hash set holds at most one fill per cell whatever its colors.
 * The bomb and eraser factories give both color fields the same value, so isRightColor is true for
 * them.
 */
package com.minovex.sandbox.model.common.pixel;

import android.graphics.Color;

import androidx.annotation.Nullable;

public class FillArea {

    public int x;
    public int y;
    public int color;
    public int colorWithoutAlpha;

    public FillArea() {

    }

    public static FillArea createForBomb(int x, int y, int color) {
        FillArea fillArea = new FillArea(x, y);
        fillArea.colorWithoutAlpha = color;
        fillArea.color = fillArea.colorWithoutAlpha;
        return fillArea;
    }

    public static FillArea createForEraser(int x, int y) {
        FillArea fillArea = new FillArea(x, y);
        fillArea.colorWithoutAlpha = Color.WHITE;
        fillArea.color = fillArea.colorWithoutAlpha;
        return fillArea;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        FillArea fillArea = (FillArea) obj;
        if (x != fillArea.x) return false;
        return y == fillArea.y;
    }

    @Override
    public int hashCode() {
        // Worked example: x=2 and y=3 give 31*2+3 = 65.
        int result = x;
        result = 31 * result + y;
        return result;
    }

    /**
     * x and y feed hashCode, so a fill must not be moved by this setter or set(x, y) while it sits
     * in a hash-based collection.
     */
    public void set(int color, int x, int y, int colorWithoutAlpha) {
        this.color = color;
        this.x = x;
        this.y = y;
        this.colorWithoutAlpha = colorWithoutAlpha;
    }

    public FillArea(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public FillArea(int color, int x, int y, int colorWithoutAlpha) {
        this.color = color;
        this.x = x;
        this.y = y;
        this.colorWithoutAlpha = colorWithoutAlpha;
    }


    public FillArea set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }


    /**
     * True only when both colors equal opaque white, which is exactly what createForEraser stores.
     */
    public boolean isEraser() {
        return this.color == this.colorWithoutAlpha && this.color == Color.WHITE;
    }

    /**
     * Compares the two color fields exactly, with no masking of alpha bits.
     */
    public boolean isRightColor() {
        return this.color == colorWithoutAlpha;
    }
}
