package com.minovex.sandbox.model.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * Prefers 32-bit ARGB_8888 decoding, which keeps alpha at four bytes per pixel. Decoding only ever
 * shrinks a picture (AT_LEAST), never enlarges it, so a pixel picture reaches its transformation
 * one bitmap pixel per cell. No components are registered.
 */
public class GlideConfiguration implements GlideModule {
    @SuppressWarnings("deprecation")
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
                .downsample(DownsampleStrategy.AT_LEAST));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
