/*
 * Persists one pixel image as a Callable that returns true: call() saves the image record through
 * the local data manager, then, only when a bitmap was passed, writes that bitmap as a PNG to the
 * file the image gave for its display copy.
 */
package com.obritor.pixel.three;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.BitmapUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class PixelImageSaveTask implements Callable<Boolean> {
    private String imageId;
    private File file;
    private PixelImage pixelImage;
    private Bitmap bitmap;

    public PixelImageSaveTask(PixelImage pt, @Nullable Bitmap bitmap) {
        file = pt.getDisplayImageLocalStorageFile();
        pixelImage = pt;
        imageId = pt.getId();
        this.bitmap = bitmap;
    }

    @Override
    public Boolean call() throws Exception {
        // The record is written before the PNG, and nothing here catches an exception, so a
        // failure from either step propagates out of call() instead of returning false.
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(pixelImage, null);
        if (bitmap != null) {
            BitmapUtils.saveAsPng(bitmap, file);
        }
        return true;
    }
}
