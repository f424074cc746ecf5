/*
 * Builds a new ARGB bitmap at PREVIEW_SIDE_LENGTH pixels per cell by layering a background, an
 * optional decoded start image and a separate fill layer. The fill layer holds one solid square
 * per right fill, optionally masked so the coloured image shows only inside those squares. It is
 * composited over the base at the end and then recycled.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

/**
 * Draws a picture as it is colored so far, for the saved display image and the page's preview.
 */
public class BitmapRenderer {

    /**
     * One PREVIEW_SIDE_LENGTH square per cell. withInitImage puts the grey start image under the
     * fills; areas null takes the image's own saved fills. Only right fills are drawn; colored
     * pictures show their colored image inside the filled cells.
     */
    public static Bitmap render(PixelImage image, boolean withInitImage, @Nullable List<FillArea> areas, boolean transparentBackground) {
        int cell = PixelImage.PREVIEW_SIDE_LENGTH;
        // createBitmap rejects zero sizes, so an empty image yields a 1x1 bitmap.
        int width = Math.max(1, image.getWidth() * cell);
        int height = Math.max(1, image.getHeight() * cell);
        Rect dst = new Rect(0, 0, width, height);
        Paint paint = new Paint();
        // Cell art is scaled without filtering so cell edges stay hard.
        paint.setFilterBitmap(false);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (!transparentBackground) {
            canvas.drawColor(Color.WHITE);
        }
        if (withInitImage) {
            // A missing or unreadable file decodes to null, and the start image is left out.
            Bitmap init = BitmapFactory.decodeFile(image.getInitImageLocalStorageFile().getAbsolutePath());
            if (init != null) {
                canvas.drawBitmap(init, null, dst, paint);
            }
        }

        // Fills go on their own layer so the SRC_IN mask below affects only them, not the
        // background or the start image.
        Bitmap fills = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas fillCanvas = new Canvas(fills);
        List<FillArea> list = areas != null ? areas : image.loadAreaSet();
        for (FillArea area : list) {
            if (!area.isRightColor()) {
                continue;
            }
            paint.setColor(area.color);
            // Worked example: with a cell of 10, the cell at x 3, y 2 becomes the square from (30,
            // 20) to (40, 30).
            fillCanvas.drawRect(area.x * cell, area.y * cell, (area.x + 1) * cell, (area.y + 1) * cell, paint);
        }
        if (image.isColored()) {
            Bitmap colored = BitmapFactory.decodeFile(image.getColoredImageLocalStorageFile().getAbsolutePath());
            if (colored != null) {
                // Black restores full alpha, which drawBitmap applies, whatever alpha the last
                // fill colour had.
                paint.setColor(Color.BLACK);
                // SRC_IN keeps each coloured-image pixel only where the fill layer is already
                // drawn, replacing the flat fill colour there.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                fillCanvas.drawBitmap(colored, null, dst, paint);
                paint.setXfermode(null);
            }
        }
        canvas.drawBitmap(fills, 0, 0, null);
        // Only result leaves the method; the intermediate layer is recycled right after it is
        // composited.
        fills.recycle();
        return result;
    }
}
