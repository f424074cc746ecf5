/*
 * Produces a Bitmap for a pixel image by decoding candidate sources in turn until one succeeds,
 * and picks a random notification title resource.
 */
package pixel.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.graphics.AssetPaths;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.io.File;
import java.io.InputStream;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Image loader of pixel art
 * <p>
 * Sources, in order: DisplayImageLocalStorageFile -> InitImageLocalStorageFile -> thumbnail asset -> bundled drawable
 */
public class PixelBitmapLoader {

    public static Bitmap loadBitmap(PixelImage img) {
        Bitmap bitmap = null;
        try {
            // A failed decode gives null or an exception; either way the error is logged and the
            // next source is tried.
            bitmap = BitmapFactory.decodeFile(img.getDisplayImageLocalStorageFile().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            File thumbnail = img.getInitImageLocalStorageFile();
            // The initial file is decoded only when it exists on disk.
            if (thumbnail.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(thumbnail.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (bitmap == null) {
            // The thumbnail string is opened as a path inside the app's assets.
            String thumbnail = img.getThumbnail();
            AssetManager assets = App.application.getAssets();
            try {
                InputStream in = assets.open(thumbnail);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (bitmap == null) {
            // Default image
            Integer resId = AssetPaths.drawableIdsByAsset.get(img.getId());
            if (resId != null) {
                try {
                    bitmap = BitmapFactory.decodeResource(App.application.getResources(), resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Null only when every source failed.
        return bitmap;
    }

    public static int pickNotificationTitle() {
        // Math.random is in [0, 1), so type is 0 to 5 with equal chance each, and 5 falls to the
        // default case.
        int type = (int) (Math.random() * 6);
        switch (type) {
            case 0:
                return R.string.notification_title_0;
            case 1:
                return R.string.notification_title_1;
            case 2:
                return R.string.notification_title_2;
            case 3:
                return R.string.notification_title_3;
            case 4:
                return R.string.notification_title_4;
            default:
                return R.string.notification_title_5;
        }
    }
}
