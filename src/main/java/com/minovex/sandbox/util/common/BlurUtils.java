package com.minovex.sandbox.util.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.minovex.sandbox.utils.base.BitmapUtils;

import java.io.File;

/**
 * Older name of the blur and save helpers; see BitmapUtils.
 */
public class BlurUtils {

    public static Bitmap blur(Context context, Bitmap source, int radius, int sampling) {
        return BitmapUtils.blurBitmap(context, source, radius, sampling);
    }

    public static boolean save(Bitmap bitmap, File file) {
        return BitmapUtils.saveAsPng(bitmap, file);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        return BitmapUtils.saveAsPng(bitmap, file);
    }
}
