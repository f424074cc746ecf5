/*
 * Plain mutable holder with public fields and no logic. The geometry, bitmap, picture and pixel
 * counts describe the layer, and the remaining flags and progress values hold the state of each
 * running animation.
 */
package model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * One layer of a loaded scene (built by ThemeLoadTask from a SceneJsonElement): its bitmap at
 * (x, y) in scene pixels, the picture the player colors for it, its lock and the state of the
 * view's animations.
 */
public class LoadedElement {

    /**
     * Eases the pop-in of an element whose scaling is on.
     */
    public static final Interpolator scaleInterpolator = new OvershootInterpolator();

    public String id;
    public String layerName;
    public int index;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Pixels to color in this element; the theme's progress total is the sum over its elements.
     */
    public int totalCount;
    /**
     * Pixels colored so far, counted against totalCount.
     */
    public int filledCount;

    public Bitmap bitmap;
    public PixelImage pixelImage;

    /**
     * The element that must be fully filled before this one unlocks; null when it never locks.
     */
    public LoadedElement relatedElement;
    /**
     * Whether the element is still waiting for its relatedElement to be filled.
     */
    public boolean locked;
    public long timestamp;

    public boolean hidden;

    /**
     * The reveal, scale, unlock and hint groups each pair an on flag with the progress of that
     * animation.
     */
    public boolean revealing;
    public float revealProgress;
    public BitmapShader revealShader;

    public boolean scaling;
    public int scaleDelay;
    public float scaleProgress;

    public boolean unlocking;
    public float unlockProgress;
    public float unlockRotation;

    public boolean showHint;
    public float hintProgress;
}
