package com.minovex.sandbox.model.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Prefers 32-bit ARGB_8888 decoding, which keeps alpha at four bytes per pixel. No components are
 * registered.
 */
public class GlideConfiguration implements GlideModule {
    @SuppressWarnings("deprecation")
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
