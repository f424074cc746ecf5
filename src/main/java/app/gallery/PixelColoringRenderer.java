/*
 * Renders a pixel-art coloring image as a bitmap transform. On the first render of an image it
 * saves a grayscale copy, builds a palette and a per-pixel palette index grid, and stores them on
 * a copy of the PixelImage. It then returns either a locked view, read from or generated into a
 * cached PNG, or a grayscale view, scaled to the requested size or kept at source size. Scaled
 * draws use no bitmap filtering, so pixel edges stay hard. When callbackId is zero or more, each
 * render posts a PixelImageLoadEvent on the default EventBus.
 */
package app.gallery;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.minovex.sandbox.common.event.PixelImageLoadEvent;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import transform.Strategy;


public class PixelColoringRenderer extends Strategy {

    private static final Paint GRAYSCALE_PAINT = new Paint();
    private static final Paint NEAREST_PAINT = new Paint();

    static {
        // GRAYSCALE_PAINT drops all saturation; NEAREST_PAINT draws without bitmap filtering, so
        // enlarged pixels keep hard edges.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        GRAYSCALE_PAINT.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        NEAREST_PAINT.setFilterBitmap(false);
    }

    private PixelImage image;
    private boolean locked;
    /**
     * Events are posted only when callbackId is zero or more, so a negative id renders without
     * notifying anyone.
     */
    private int callbackId;
    private String tag;
    /**
     * When true, the unlocked view is drawn at outWidth x outHeight; when false, it stays at the
     * source bitmap's size.
     */
    private final boolean scaled;

    public PixelColoringRenderer(Context context, PixelImage image, int callbackId) {
        this(context, image, callbackId, false);
    }


    public PixelColoringRenderer(Context context, PixelImage image, int callbackId,
                                 boolean locked) {
        this(context, image, callbackId, locked, null);
    }

    public PixelColoringRenderer(Context context, PixelImage image, int callbackId,
                                 boolean locked, String tag) {
        // Every shorter constructor ends here with scaled set to true, and the shortest one also
        // sets locked to false and tag to null.
        this(context, image, true, callbackId, locked, tag);
    }

    public PixelColoringRenderer(Context context, PixelImage image, boolean scaled, int callbackId,
                                 boolean locked, String tag) {
        super(context);
        this.callbackId = callbackId;
        this.image = image;
        this.locked = locked;
        this.tag = tag;
        this.scaled = scaled;
    }

    /**
     * The id differs between locked and unlocked for one image, but not by its scaled or tag values.
     */
    @Override
    public String getId() {
        return image.getFixedRawUrl() + (locked ? "#locked" : "");
    }

    @Override
    protected Bitmap render(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // This block runs only while the init image file is missing, so the palette work happens
        // once per image unless that file is removed.
        if (!image.getInitImageLocalStorageFile().exists()) {
            Bitmap grayscale =
                    Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(),
                            toTransform.getConfig());
            Canvas canvas = new Canvas(grayscale);
            // Scene images keep a transparent background; the others get white under the grayscale
            // draw, so their transparent pixels turn white in the saved copy.
            if (image.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
                canvas.drawColor(Color.TRANSPARENT);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            canvas.drawBitmap(toTransform, 0, 0, GRAYSCALE_PAINT);
            BitmapUtils.saveAsPng(grayscale, image.getInitImageLocalStorageFile());

            // Size, colors and image data are set on a copy and written through
            // updateToHttpDAOById, while the image field itself is left unchanged.
            PixelImage update = PixelImage.copyFrom(image);
            update.setWidth(w);
            update.setHeight(h);
            // buffer holds one palette index per pixel in row-major order, at index y * w + x,
            // matching the layout that getPixels fills.
            Integer[] buffer = new Integer[w * h];
            int[] pixels = new int[w * h];
            toTransform.getPixels(pixels, 0, w, 0, 0, w, h);

            ArrayList<Long> pixelColors = new ArrayList<>();
            List<String> sortedColors = image.getSortedColors();
            if (sortedColors == null || sortedColors.isEmpty()) {
                buildPaletteFromPixels(w, h, pixels, buffer, pixelColors);
            } else {
                buildPaletteFromColors(w, h, pixels, sortedColors, buffer, pixelColors);
            }
            update.setColors(pixelColors);
            update.setImageData(Arrays.asList(buffer));
            PixelImage.updateToHttpDAOById(App.application, update);

        }

        if (locked) {
            Bitmap initBitmap = null;
            // A cached locked image is decoded in the source's config; if the file is missing or
            // fails to decode, initBitmap stays null and is regenerated below.
            if (image.getLockedImageLocalStorageFile().exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = toTransform.getConfig();
                initBitmap =
                        BitmapFactory
                                .decodeFile(image.getLockedImageLocalStorageFile().getAbsolutePath(),
                                        opts);
            }

            if (initBitmap == null) {
                initBitmap =
                        Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(),
                                toTransform.getConfig());
                int[] pixel = new int[w * h];
                toTransform.getPixels(pixel, 0, w, 0, 0, w, h);
                int len = pixel.length;
                // every non-white pixel is painted with the locked tint
                for (int i = 0; i < len; i++) {
                    // The mask ignores alpha, so a fully transparent pixel whose RGB is not white
                    // gets tinted too.
                    if ((pixel[i] & 0xffffff) != 0xffffff) {
                        pixel[i] = 0xffeae5ff;
                    }
                }
                initBitmap.setPixels(pixel, 0, w, 0, 0, w, h);
                BitmapUtils.saveAsPng(initBitmap, image.getLockedImageLocalStorageFile());
            }

            Bitmap bitmap = pool.get(outWidth, outHeight, toTransform.getConfig());
            if (null == bitmap) {
                bitmap = Bitmap.createBitmap(outWidth, outHeight, toTransform.getConfig());
            }
            Canvas canvas = new Canvas(bitmap);
            Matrix scaleMatrix = new Matrix();
            // 1F forces float division: a 40-pixel source drawn at 400 scales by 10.0, and at 30
            // it scales by 0.75 rather than by integer 0.
            scaleMatrix.setScale(1F * outWidth / w, 1F * outHeight / h);
            canvas.drawBitmap(initBitmap, scaleMatrix, NEAREST_PAINT);
            image.setLoadedInitImage(true);
            if (callbackId >= 0) {
                // The event's last argument is true only on this locked path.
                EventBus.getDefault().post(new PixelImageLoadEvent(callbackId, image, tag, true));
            }
            return bitmap;
        }
        Bitmap result;
        if (scaled) {
            result = pool.get(outWidth, outHeight, toTransform.getConfig());
            if (result == null) {
                result = Bitmap.createBitmap(outWidth, outHeight, toTransform.getConfig());
            }
            Canvas canvas = new Canvas(result);
            // GRAYSCALE_PAINT is static and shared by every instance, so this draw uses its own
            // copy with filtering switched off.
            Paint paint = new Paint(GRAYSCALE_PAINT);
            paint.setFilterBitmap(false);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(1F * outWidth / w, 1F * outHeight / h);
            canvas.drawBitmap(toTransform, scaleMatrix, paint);
            image.setLoadedInitImage(true);
        } else {
            // Unscaled output keeps the source size and ignores outWidth and outHeight; unlike the
            // other paths, it does not mark the init image as loaded.
            result = pool.get(w, h, toTransform.getConfig());
            if (result == null) {
                result = Bitmap.createBitmap(w, h, toTransform.getConfig());
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(GRAYSCALE_PAINT);
            paint.setFilterBitmap(false);
            canvas.drawBitmap(toTransform, 0, 0, paint);
        }
        if (callbackId >= 0) {
            EventBus.getDefault().post(new PixelImageLoadEvent(callbackId, image, tag, false));
        }

        return result;
    }

    /**
     * Rows are scanned bottom to top, so palette order follows first appearance from the bottom
     * row. For a 2 x 2 image with top row red, white and bottom row blue, red: blue gets 0, red
     * gets 1, the white pixel gets lockIndex 2, and pixelColors ends blue, red, opaque white.
     */
    private void buildPaletteFromPixels(int w, int h, int[] pixels, Integer[] buffer,
                                        ArrayList<Long> pixelColors) {

        ArrayList<Integer> colors = new ArrayList<>();
        boolean isTrans = false;
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                int index = y * w + x;
                int color = pixels[index];
                // Only exact opaque white and exact 0 are excluded, so near-white or partly
                // transparent pixels get their own entries.
                if (color != Color.TRANSPARENT && color != Color.WHITE) {
                    // indexOf is a linear search that compares full ARGB values, so colors that
                    // differ only in alpha get separate entries.
                    int c = colors.indexOf(color);
                    if (c < 0) {
                        colors.add(pixels[index]);
                        c = colors.size() - 1;
                    }
                    buffer[index] = c;
                } else {
                    // transparent and white pixels get an extra white entry after all colors
                    buffer[index] = -1;
                    isTrans = true;
                }
            }
        }

        // The placeholder index is one past the last real color, which lines up with the white
        // entry appended at the end.
        int lockIndex = colors.size();

        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {

                int index = y * w + x;

                if (buffer[index] == -1) {
                    buffer[index] = lockIndex;
                }

            }
        }
        for (int i = 0; i < colors.size(); i++) {
            int c = colors.get(i);
            // Non-opaque palette colors are stored fully opaque, so 0x80FF0000 becomes 0xFFFF0000.
            if (Color.alpha(c) != 255) {
                c = Color.argb(0xFF, Color.red(c), Color.green(c), Color.blue(c));
            }
            // Masking with 0xFFFFFFFFL keeps the ARGB bits unsigned, so 0xFFFF0000 is stored as
            // 4294901760 rather than as a negative long.
            pixelColors.add((long) c & 0xFFFFFFFFL);
        }
        if (isTrans) {
            pixelColors.add(0XFFFFFFFFL);
        }
    }

    /**
     * Palette order comes from sortedColors as parsed by Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse. Pixels with no exact match, along with
     * white and transparent ones, all share the last index; the caller passes a non-empty list, so
     * that index is never negative.
     */
    private ArrayList<Integer> buildPaletteFromColors(int w, int h, int[] pixels,
                                                      List<String> sortedColors, Integer[] buffer,
            ArrayList<Long> pixelColors) {

        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < sortedColors.size(); i++) {
            colors.add(Color.parseColor(sortedColors.get(i)));
        }

        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                int index = y * w + x;
                int color = pixels[index];
                if (color != Color.TRANSPARENT && color != Color.WHITE) {
                    int c = colors.indexOf(color);
                    if (c < 0) {
                        buffer[index] = colors.size() - 1;
                    } else {
                        buffer[index] = c;
                    }
                } else {
                    // transparent and white pixels take the last sorted color
                    buffer[index] = colors.size() - 1;
                }
            }
        }

        for (int i = 0; i < colors.size(); i++) {
            int c = colors.get(i);
            if (Color.alpha(c) != 255) {
                c = Color.argb(0xFF, Color.red(c), Color.green(c), Color.blue(c));
            }
            pixelColors.add((long) c & 0xFFFFFFFFL);
        }
        return colors;
    }
}
