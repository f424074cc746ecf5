/*
 * Runs PixelImageSaveTask.call() twice for one 3D picture: once without a bitmap and once with a
 * 512x512 yellow one. Each call must return true and record the picture in the user's list. Only
 * the call that has a bitmap writes the display image file, which is decoded back and checked for
 * size and color.
 */
package com.obritor.pixel.three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

/** Leaving or finishing the 3D screen stores the picture in my works, with its snapshot when one was taken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelImageSaveTaskTest {

    @Test
    public void thePictureIsRecordedAndItsSnapshotWrittenOnlyWhenThereIsOne() throws Exception {
        PixelImage image = JsonUtils.fromJson("{\"id\":\"asset_jinbi\",\"paintType\":6}", PixelImage.class);
        File png = image.getDisplayImageLocalStorageFile();
        // Makes sure no earlier file can satisfy the checks below; delete's result is ignored
        // because the file may not exist.
        png.delete();

        // nothing colored since the last save: no snapshot, the record only
        assertTrue(new PixelImageSaveTask(image, null).call());
        assertTrue(LocalPixelDataManager.getInstance().inMeList("asset_jinbi"));
        assertFalse(png.exists());

        // A uniform color makes any sampled pixel a fair check; (100,100) lies well inside the
        // 512x512 image.
        Bitmap snapshot = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.YELLOW);
        assertTrue(new PixelImageSaveTask(image, snapshot).call());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(png)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(512, saved.getWidth());
        assertEquals(Color.YELLOW, saved.getPixel(100, 100));
    }
}
