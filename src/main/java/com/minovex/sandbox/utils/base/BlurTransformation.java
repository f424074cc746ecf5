/*
 * Blurs each bitmap passed through this image-load transformation by handing it to
 * BitmapUtils.blurBitmap with the context kept at construction. The target size and the bitmap
 * pool given to render are never used.
 */
package com.minovex.sandbox.utils.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import transform.Strategy;

/**
 * Image-load transformation that blurs the loaded bitmap (radius 5, full size).
 */
public class BlurTransformation extends Strategy {
    private final Context context;

    public BlurTransformation(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getId() {
        return "com.minovex.sandbox.utils.base.BlurTransformation";
    }

    @Override
    protected Bitmap render(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.blurBitmap(context, toTransform, 5, 1);
    }
}
