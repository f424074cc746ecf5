/*
 * Mutable list row: the level's image and requiredCount, plus two derived fields that stay false
 * and 0 until computed.
 */
package com.minovex.sandbox.model.common.local;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import app.bonus2.ListItem;

/**
 * isLevelUnlocked and levelProgress are set by PixelPack.calculateLevelState.
 */
public class PixelLevelInfo implements ListItem {
    public PixelImage pixelImage;
    public int requiredCount;
    public boolean isLevelUnlocked;
    public int levelProgress;
}
