/*
 * Renders the plain picture with BitmapRenderer, then, for a real non-square shape, enlarges it so
 * each image pixel becomes a block one mask wide and lets the shape cut every block into a new
 * ARGB_8888 bitmap. The shape's mask size is read once from its resource and drives both the
 * enlarged size and the cell size passed to draw.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelShape;

import popup.ShapeAdapter;

/**
 * Draws a finished picture with a shape filter: every cell is as large as the shape's mask, and the
 * shape cuts each cell. No shape, the square, or a mask that cannot be read gives the plain picture
 * (PixelImage.PREVIEW_SIDE_LENGTH pixels a cell).
 */
public class ShapeBitmapRenderer {

    private final PixelImage image;
    private final boolean withInitImage;

    public ShapeBitmapRenderer(PixelImage image, boolean withInitImage) {
        this.image = image;
        this.withInitImage = withInitImage;
    }

    public Bitmap render(@Nullable PixelShape shape) {
        Bitmap plain = BitmapRenderer.render(image, withInitImage, null, image.getPaintType() == PixelImage.PAINT_TYPE_SCENE);
        if (shape == null || ShapeAdapter.isSquareShape(shape)) {
            return plain;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are decoded and no pixel memory is allocated; a resource that cannot
        // be decoded leaves outWidth not positive.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(App.application.getResources(), shape.getMaskResId(), bounds);
        if (bounds.outWidth <= 0) {
            // The mask cannot be read: the picture is left plain.
            return plain;
        }
        // PixelShape draws its mask unscaled at every cell, so a cell is exactly one mask wide.
        int cell = bounds.outWidth;
        // Filtering is off, so each pixel becomes a hard-edged block; for example, a 20 x 30 image
        // with a 16-pixel mask gives 320 x 480. Math.max keeps a zero-sized image from requesting
        // a 0-pixel bitmap.
        Bitmap cells = Bitmap.createScaledBitmap(plain, Math.max(1, image.getWidth() * cell),
                Math.max(1, image.getHeight() * cell), false);
        // createScaledBitmap may hand back the same bitmap when the size already matches, and
        // recycling it then would destroy the source still in use.
        if (cells != plain) {
            plain.recycle();
        }
        Bitmap result = Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        shape.draw(new Canvas(result), image, paint, cells, cell);
        // The enlarged copy is only needed while drawing; the caller owns the returned result.
        cells.recycle();
        return result;
    }
}
