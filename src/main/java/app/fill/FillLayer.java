/*
 * Renders the fill state of a pixel image over the view. At low zoom it draws a faded initial
 * image, it dims the cells that carry the selected number, it draws fresh fills as loose squares,
 * and it keeps a cached bitmap of every filled cell. applyFill updates the list of filled areas
 * and either queues the cell in pendingAreas or rebuilds the cached bitmap at once. flushPending
 * later folds the queue into that bitmap. drawLayer runs each frame with the view matrix values
 * and rescales them by the cell size for a while, restoring them before it returns.
 */
package app.fill;

import org.greenrobot.eventbus.EventBus;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.model.FillAreaHolder;
import app.model.NumberFilledEvent;
import app.model.SizeHolder;


import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.utils.base.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class FillLayer {
    /**
     * Static, so it is shared by every layer instance: the first-fill log call fires only until
     * some fill clears it.
     */
    public static boolean firstFillHint = true;
    private PixelImage pixelImage;
    private EditImageView imageView;
    /**
     * Set by the first accepted fill and never cleared here; exposed through isChanged.
     */
    private boolean changed;
    private Bitmap coloredBitmap;
    private Bitmap initImage;
    private Bitmap canvasBitmap;
    /**
     * Zoom at which the initial image has fully faded out; always minScale plus 0.6.
     */
    private float fadeEndScale;
    // Scale change per alpha unit while the initial image fades out
    private float fadeStep;
    private Paint paint;
    /**
     * Zoom below which the initial image is drawn without fading.
     */
    private float minScale;
    private int cellSize;
    /**
     * Marks that filledAreas changed since the cached bitmap was last rebuilt; only flushPending
     * reads and clears it.
     */
    private boolean needsRedraw;
    /**
     * Translucent black for target cells, recomputed in every drawLayer call from the current
     * zoom.
     */
    private int dimColor;
    /**
     * Every painted cell; the source for each bitmap rebuild and the list that applyFill searches
     * with indexOf.
     */
    private List<FillArea> filledAreas;
    /**
     * Cells carrying the selected number, rebuilt by loadNumber and drawn dimmed.
     */
    private List<FillArea> targetAreas;
    /**
     * Fills drawn as separate squares until the next bitmap rebuild; emptied by flushPending.
     */
    private List<FillArea> pendingAreas;
    /**
     * Only created for colored images, together with coloredBitmap.
     */
    private PorterDuffXfermode srcInMode;

    public FillLayer(PixelImage pixelImage, float scale, EditImageView imageView) {
        this.imageView = imageView;
        this.pixelImage = pixelImage;
        this.filledAreas = pixelImage.loadAreaSet();
        this.targetAreas = new ArrayList();
        this.pendingAreas = new ArrayList();
        this.paint = new Paint();
        this.cellSize = this.pixelImage.getBackgroundSideLength();
        this.paint.setFilterBitmap(false);
        this.initImage = BitmapFactory.decodeFile(pixelImage.getInitImageLocalStorageFile().getAbsolutePath());
        // The decoded image is dimmed with alpha 125; if that returns null the undimmed decode is
        // kept, and a failed decode leaves initImage null, which drawLayer checks before drawing.
        Bitmap resultBitmap = BitmapUtils.applyAlpha(this.initImage, 125);
        if (resultBitmap != null) {
            this.initImage = resultBitmap;
        }
        if (this.pixelImage.isColored()) {
            this.srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            this.coloredBitmap = BitmapFactory.decodeFile(pixelImage.getColoredImageLocalStorageFile().getAbsolutePath());
        }
        // The layer paints into the bitmap taken from the view, so every rebuild changes what the
        // view shows.
        this.canvasBitmap = imageView.getBitmap();
        // setScale must run before drawLayer reads the fade bounds; loadNumber(1) fills the target
        // list and builds the first cached bitmap.
        setScale(scale);
        loadNumber(1);
    }

    /**
     * Rebuilds the cached bitmap in image-pixel coordinates, where each filled cell becomes a
     * cellSize square; e.g. cell (3,2) with cellSize 10 covers x 30..40 and y 20..30. With a
     * colored bitmap, SRC_IN keeps that bitmap's pixels only where a square was just painted, so
     * unfilled cells stay transparent.
     */
    private void redrawCanvasBitmap() {
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        Canvas resultCanvas = new Canvas(canvasBitmap);
        for (FillArea area : filledAreas) {
            int left = area.x * cellSize;
            int top = area.y * cellSize;
            paint.setColor(area.color);
            resultCanvas.drawRect(left, top, left + cellSize, top + cellSize, paint);
        }
        if (coloredBitmap != null) {
            paint.setColor(Color.BLACK);
            paint.setXfermode(srcInMode);
            resultCanvas.drawBitmap(coloredBitmap, 0, 0, paint);
            // Cleared because the same paint draws plain squares in drawAreaList.
            paint.setXfermode(null);
        }
        imageView.invalidate();
    }

    /**
     * Draws each listed cell as a screen square of side cellSize*scale whose bottom-right corner
     * is the cell's far edge mapped through scale and offset; e.g. cellSize 10, x 2, scale 3, dx 5
     * give right edge 30*3+5=95 and left edge 65. Target cells use dimColor, other lists their own
     * colors.
     */
    private void drawAreaList(Canvas canvas, float scale, float dx, float dy, Rect clipRect, List<FillArea> list) {
        if (list.size() == 0) {
            return;
        } else {
            // Holds the full scaled side of one cell.
            float halfCell = this.cellSize * scale;
            for (FillArea area : list) {
                int rightBoundary = this.cellSize + area.x * this.cellSize;
                int bottomBoundary = this.cellSize + area.y * this.cellSize;
                // Only cells that pass this clip-rectangle test are drawn.
                if (clipRect.contains(rightBoundary, bottomBoundary, area.x * this.cellSize, area.y * this.cellSize)) {
                    paint.setColor(list == targetAreas ? dimColor : area.color);
                    float drawRight = rightBoundary * scale + dx;
                    float drawBottom = bottomBoundary * scale + dy;
                    canvas.drawRect(drawRight - halfCell, drawBottom - halfCell, drawRight, drawBottom, paint);
                }
            }
            // Reset so the next user of the shared paint starts from black.
            paint.setColor(Color.BLACK);
            return;
        }
    }

    /**
     * Indices 0 and 4 of matrixValues are the x and y scales, 2 and 5 the translations. The scales
     * are multiplied by cellSize so each pixel of initImage spans one cell, then divided back
     * before the cached bitmap is drawn, so the caller's array ends up at its original values.
     */
    public void drawLayer(Canvas canvas, Matrix matrix, float[] matrixValues, Paint bitmapPaint, Rect clipRect) {
        float scale = matrixValues[0];
        float dx = matrixValues[2];
        float dy = matrixValues[5];
        matrixValues[0] = (this.cellSize * scale);
        matrixValues[4] *= this.cellSize;
        matrix.setValues(matrixValues);
        // The initial image fades out between minScale and fadeEndScale
        if (scale >= this.minScale) {
            if (scale <= this.fadeEndScale) {
                // fadeStep is 0.6/255, so alpha runs from 255 at minScale down to 0 at
                // fadeEndScale; halfway, 0.3/0.00235 gives about 127.
                bitmapPaint.setAlpha((int) ((this.fadeEndScale - scale) / this.fadeStep));
                if (initImage != null) {
                    canvas.drawBitmap(initImage, matrix, bitmapPaint);
                }
                // Reset so the caller's paint is not left translucent.
                bitmapPaint.setAlpha(255);
            }
        } else if (initImage != null) {
            canvas.drawBitmap(initImage, matrix, bitmapPaint);
        }
        matrixValues[0] /= this.cellSize;
        matrixValues[4] /= this.cellSize;
        matrix.setValues(matrixValues);
        // Target darkness is 89 at minScale, falls toward fadeEndScale and rises when zoomed out
        // further, then is clamped to 38..127; e.g. minScale minus 0.6 gives 178, clamped to 127.
        int alpha = (int) ((this.fadeEndScale - scale) / (this.fadeEndScale - this.minScale) * 89);
        if (alpha < 38) {
            alpha = 38;
        }
        dimColor = Color.argb(alpha > 127 ? 127 : alpha, 0, 0, 0);
        // Targets go first so pending fills and the cached bitmap paint over them.
        drawAreaList(canvas, scale, dx, dy, clipRect, targetAreas);
        drawAreaList(canvas, scale, dx, dy, clipRect, pendingAreas);
        paint.setAlpha(255);
        // Drawn last with the restored matrix, one bitmap pixel per image pixel.
        canvas.drawBitmap(canvasBitmap, matrix, paint);
    }

    /**
     * Pending squares are already in filledAreas, so after a rebuild they are part of the bitmap
     * and the queue can be emptied; with no pending change nothing is redrawn.
     */
    public void flushPending() {
        if (needsRedraw) {
            redrawCanvasBitmap();
            pendingAreas.clear();
        }
        needsRedraw = false;
    }

    /**
     * A cell that is already right, or that already holds the same color, is left alone apart from
     * the optional flush. A color of 0 removes the cell instead of adding it. Otherwise the new
     * cell waits in pendingAreas unless a rebuild is forced.
     */
    public void applyFill(FillArea area, boolean forceRedraw) {
        FillArea existingArea = null;
        int areaIndex = filledAreas.indexOf(area);
        if (areaIndex >= 0) {
            existingArea = filledAreas.get(areaIndex);
            if (existingArea.isRightColor() || existingArea.color == area.color) {
                if (forceRedraw) {
                    flushPending();
                }
                return;
            }
            filledAreas.remove(areaIndex);
        }
        if (area.color != 0) {
            filledAreas.add(area);
        } else {
            imageView.logCancelColor();
        }
        needsRedraw = true;
        // A recolored or cleared cell must leave the bitmap, which a pending square drawn on top
        // cannot do, so it forces a rebuild.
        if (forceRedraw || existingArea != null) {
            flushPending();
        } else if (area.color != 0) {
            pendingAreas.add(area);
        }
        imageView.notifyAreaFilled(area);
        changed = true;
        if (firstFillHint) {
            imageView.logFirstFillAfterSelectColor();
        }
        firstFillHint = false;
        // Only right-color fills update the per-number count; finishing a number rebuilds the
        // bitmap and posts SizeHolder, otherwise NumberFilledEvent is posted only when the view
        // allows moving.
        if (area.isRightColor()) {
            int fillCount = pixelImage.recordNumberCountFromFillArea(area);
            EventBus.getDefault().post(new FillAreaHolder(pixelImage.getRemainingCount(), pixelImage.getTotalCount(), area));
            if (pixelImage.isFullFillByNumber(fillCount)) {
                redrawCanvasBitmap();
                EventBus.getDefault().post(new SizeHolder(fillCount, area.color));
            } else if (imageView.isMoveAllowed()) {
                EventBus.getDefault().post(new NumberFilledEvent(fillCount));
            }
        }
    }

    /**
     * 0.0023529413 is 0.6/255, one alpha step across the 0.6 zoom fade window.
     */
    public void setScale(float scale) {
        minScale = scale;
        fadeEndScale = scale + 0.6f;
        fadeStep = 0.0023529413f;
    }

    /**
     * Scans every cell row by row, so cost grows with width times height. The colors stored in the
     * target areas are not used for drawing, because drawAreaList paints targets with dimColor.
     */
    public void loadNumber(int number) {
        targetAreas.clear();
        for (int k = 0; k < pixelImage.getHeight(); k++) {
            for (int m = 0; m < pixelImage.getWidth(); m++) {
                if (pixelImage.getNumberByPosition(m, k) == number) {
                    targetAreas.add(new FillArea(Color.BLACK, m, k, Color.BLACK));
                }
            }
        }
        redrawCanvasBitmap();
    }

    /**
     * Returns the live list, so changes made through it affect both drawing and applyFill.
     */
    public List<FillArea> getFilledAreas() {
        return filledAreas;
    }

    public Bitmap getColoredBitmap() {
        return coloredBitmap;
    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    public Bitmap getInitImage() {
        return initImage;
    }

    public List<FillArea> getPendingAreas() {
        return pendingAreas;
    }

    public List<FillArea> getTargetAreas() {
        return targetAreas;
    }

    public boolean isChanged() {
        return changed;
    }
}
