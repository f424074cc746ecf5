/*
 * Converts a pixelated bitmap into a numbered coloring picture in four passes. It samples one
 * pixel per block into a size by size grid, builds a palette of at most 24 colors from that grid,
 * maps each cell to its nearest palette color, then renumbers the used colors by frequency. It
 * then makes the grey start bitmap and stores the result through PixelImage.
 */
package pixel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns a pixelated photo into an imported picture to color: one cell per block, each cell
 * numbered with its nearest color of a small palette taken from the photo.
 */
public class PixelImageFactory {

    /**
     * Block side in the pixelated bitmap: ImportFragment pixelates a size*10 square into size
     * blocks per side.
     */
    private static final int BLOCK = 10;

    /**
     * The most colors a picture gets.
     */
    private static final int MAX_COLORS = 24;

    /**
     * Builds, files and stores the picture under its id, where the coloring screen looks it up.
     * Runs off the main thread.
     */
    public static PixelImage create(Context context, Bitmap pixelated) {
        // The grid side is the width in blocks, at least 1; for example, a 400-pixel-wide bitmap
        // gives 40, so 1600 cells. Only the width is used, so the grid is always square.
        int size = Math.max(1, pixelated.getWidth() / BLOCK);
        int[] cells = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // the block's centre pixel; a mostly transparent one counts as white
                int px = Math.min(pixelated.getWidth() - 1, x * BLOCK + BLOCK / 2);
                // Clamping keeps each sample inside the bitmap; for example, a 5-pixel-wide bitmap
                // gives size 1, and its centre x of 5 is clamped to 4.
                int py = Math.min(pixelated.getHeight() - 1, y * BLOCK + BLOCK / 2);
                int c = pixelated.getPixel(px, py);
                // Alpha below 128 becomes white; otherwise alpha is forced to 255, so every cell
                // color is opaque.
                cells[y * size + x] = Color.alpha(c) < 128 ? Color.WHITE : (c | 0xFF000000);
            }
        }

        // At least one cell exists, so the palette has at least one entry and nearest always
        // returns a valid index.
        int[] palette = buildPalette(cells);
        int[] counts = new int[palette.length];
        int[] numbers = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            numbers[i] = nearest(palette, cells[i]);
            // counts[k] is how many cells chose palette entry k; an entry that no cell picks stays
            // at 0 and is dropped below.
            counts[numbers[i]]++;
        }

        // Used colors only, the most used first, so number 1 is the biggest part of the picture.
        Integer[] order = new Integer[palette.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Sorted by descending count; ties keep palette order, because Arrays.sort on objects is
        // stable.
        Arrays.sort(order, (a, b) -> counts[b] - counts[a]);
        // Maps each palette index to its 0-based rank among the used colors. For example, counts
        // {5, 0, 9} give order 2, 0, 1, so index 2 becomes 0, index 0 becomes 1, and unused index
        // 1 is left out of colorList.
        int[] renumber = new int[palette.length];
        List<Integer> colorList = new ArrayList<>();
        for (int index : order) {
            if (counts[index] > 0) {
                renumber[index] = colorList.size();
                colorList.add(palette[index]);
            }
        }

        // imageData holds each cell's color number in row-major order, and colored holds the
        // palette color itself at x = i % size, y = i / size.
        List<Integer> imageData = new ArrayList<>(cells.length);
        Bitmap colored = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < cells.length; i++) {
            imageData.add(renumber[numbers[i]]);
            colored.setPixel(i % size, i / size, palette[numbers[i]]);
        }

        // The start image is the grey of the colors, as for every picture to color.
        Bitmap gray = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        canvas.drawColor(Color.WHITE);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each cell into a grey of the same brightness.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(colored, 0, 0, paint);

        PixelImage image = PixelImage.createFromImport(gray, size, imageData, colorList);
        PixelImage.updateToHttpDAOById(context, image);
        return image;
    }

    /**
     * Popularity palette: colors are grouped by their top 4 bits per channel, and the MAX_COLORS
     * biggest groups give their average color.
     */
    private static int[] buildPalette(int[] cells) {
        // 4096 buckets, one for each triple of 4-bit red, green and blue values; the channel sums
        // are kept as long.
        int[] count = new int[4096];
        long[] r = new long[4096];
        long[] g = new long[4096];
        long[] b = new long[4096];
        for (int c : cells) {
            // Packs the top 4 bits of each channel into 12 bits; for example, rgb(200, 100, 30)
            // gives 12, 6 and 1, so the key is 12*256 + 6*16 + 1 = 3169.
            int key = ((Color.red(c) >> 4) << 8) | ((Color.green(c) >> 4) << 4) | (Color.blue(c) >> 4);
            count[key]++;
            r[key] += Color.red(c);
            g[key] += Color.green(c);
            b[key] += Color.blue(c);
        }
        List<Integer> keys = new ArrayList<>();
        for (int key = 0; key < count.length; key++) {
            if (count[key] > 0) {
                keys.add(key);
            }
        }
        // Largest buckets first; a picture with fewer than 24 filled buckets gets one palette
        // entry per bucket.
        keys.sort((k1, k2) -> count[k2] - count[k1]);
        int n = Math.min(MAX_COLORS, keys.size());
        int[] palette = new int[n];
        for (int i = 0; i < n; i++) {
            int key = keys.get(i);
            // Each entry is the integer mean of its bucket's members, so it can differ from every
            // cell color inside that bucket.
            palette[i] = Color.rgb((int) (r[key] / count[key]), (int) (g[key] / count[key]), (int) (b[key] / count[key]));
        }
        return palette;
    }

    /**
     * Returns the index with the least squared RGB distance; on a tie the lower index wins,
     * because only a strictly smaller distance replaces best.
     */
    private static int nearest(int[] palette, int color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            long dr = Color.red(palette[i]) - Color.red(color);
            long dg = Color.green(palette[i]) - Color.green(color);
            long db = Color.blue(palette[i]) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
