/*
 * Builds a blank drawing canvas as a PixelImage from a white bitmap and a fixed palette list. It
 * saves the picture through PixelImage.updateToHttpDAOById before returning it, so the caller
 * always gets a picture that is already stored.
 */
package pb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the blank picture a new drawing starts from. Runs off the main thread: it writes files.
 */
public class PixelImageProvider {

    /**
     * Cells per side of a new drawing.
     */
    private static final int DRAW_SIZE = 40;

    /**
     * The drawing palette. White is left out: a white fill is the eraser's mark.
     */
    private static final int[] DRAW_COLORS = {
            0xFF000000, 0xFF555555, 0xFF9E9E9E, 0xFFD6D6D6,
            0xFFE53935, 0xFFFF8A80, 0xFFFB8C00, 0xFFFFCC80,
            0xFFFDD835, 0xFFFFF59D, 0xFF43A047, 0xFFA5D6A7,
            0xFF00897B, 0xFF80DEEA, 0xFF1E88E5, 0xFF90CAF9,
            0xFF3949AB, 0xFF8E24AA, 0xFFCE93D8, 0xFFD81B60,
            0xFFF48FB1, 0xFF6D4C41, 0xFFBCAAA4, 0xFFFFE0B2
    };

    /**
     * A new draw picture: a white DRAW_SIZE square and the palette, stored under its id, so the
     * draw screen finds it the way it finds every picture.
     */
    public static PixelImage obtainPixelImage(Context context) {
        // ARGB_8888 at 40 by 40 gives one pixel per cell, 1600 cells in all; eraseColor makes
        // every pixel opaque white.
        Bitmap bitmap = Bitmap.createBitmap(DRAW_SIZE, DRAW_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The palette keeps its listed order, 24 colors, boxed into the List that the PixelImage
        // factory takes.
        List<Integer> colors = new ArrayList<>();
        for (int color : DRAW_COLORS) {
            colors.add(color);
        }
        PixelImage image = PixelImage.createFromDraw(bitmap, colors);
        // Saved before returning, so the id can be looked up as soon as the caller has the image.
        PixelImage.updateToHttpDAOById(context, image);
        return image;
    }
}
