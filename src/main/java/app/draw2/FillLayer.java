/*
 * Holds the filled cells of a pixel image and renders them over a zoomable view. addArea appends a
 * new cell to pendingAreas, where it is drawn rectangle by rectangle each frame. A replaced cell
 * or a batch call instead redraws the whole cell bitmap from areas. commit later folds pending
 * cells into the bitmap. drawLayer fades the underlying image over a narrow zoom window set by
 * setBaseScale, then paints pending cells and the bitmap. Each change posts a NumberFilledEvent,
 * and the first draw or erase also logs an analytics event.
 */
package app.draw2;

import org.greenrobot.eventbus.EventBus;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.core2.EventLogger;
import app.model.NumberFilledEvent;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the filled cells and a bitmap of committed cells at 10 px per cell. New cells are drawn
 * from pendingAreas until commit folds them into the bitmap.
 */
public class FillLayer {

    private List<FillArea> areas;
    private List<FillArea> pendingAreas;
    private PixelImage image;
    private Bitmap bitmap;
    /**
     * minScale and maxScale bound the zoom window over which the back image fades. alphaStep
     * converts a scale distance into alpha units.
     */
    private float minScale;
    private float maxScale;
    private float alphaStep;
    private Matrix matrix;
    private Paint paint;
    private boolean changed;
    private DrawImageView view;
    private boolean eraserUsed;
    private boolean drawStarted;

    /**
     * True while pendingAreas holds cells not yet drawn into bitmap.
     */
    private boolean dirty;

    public FillLayer(PixelImage image, float baseScale, DrawImageView view) {
        this.view = view;
        setBaseScale(baseScale);
        loadImage(image, 1);
    }

    /**
     * Clears to transparent and repaints every cell in areas. After any removal or color change,
     * the bitmap therefore matches the list.
     */
    private void rebuildBitmap() {
        bitmap.eraseColor(0);
        Canvas c = new Canvas(bitmap);
        for (FillArea area : areas) {
            int left = area.x * 10;
            int top = area.y * 10;
            paint.setColor(area.color);
            c.drawRect(left, top, left + 10, top + 10, paint);
        }
        view.invalidate();
    }

    /**
     * Lookup uses FillArea equality, so a cell already present needs work only when its color
     * differs; a cell not in the list always does.
     */
    public boolean needsUpdate(FillArea area) {
        if (area == null) return false;
        int index = areas.indexOf(area);
        if (index >= 0) {
            return areas.get(index).color != area.color;
        } else {
            return true;
        }
    }

    /**
     * Below minScale the back image is opaque, between minScale and maxScale its alpha falls from
     * 255 to 0, and above maxScale it is not drawn. With minScale 6, scale 6.7 gives 0.7 / (1.4 /
     * 255) = 127.5, set as 127.
     */
    public void drawLayer(Canvas canvas, Matrix matrix, float scale, float transX, float transY, Bitmap backBitmap, Paint paint, Rect rect) {
        if (backBitmap != null) {
            if (scale < minScale) {
                canvas.drawBitmap(backBitmap, matrix, paint);
            } else if (scale <= maxScale) {
                paint.setAlpha((int) ((maxScale - scale) / alphaStep));
                canvas.drawBitmap(backBitmap, matrix, paint);
                paint.setAlpha(255);
            }
        }
        drawAreas(canvas, matrix, rect, pendingAreas);
        this.paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, matrix, this.paint);
    }

    private void drawAreas(Canvas canvas, Matrix matrix, Rect rect, List<FillArea> areas) {
        if (areas.size() == 0) return;
        Matrix oldMatrix = canvas.getMatrix();
        canvas.save();
        for (FillArea area : areas) {
            int left = area.x * 10;
            int top = area.y * 10;
            // corners passed swapped: true when the cell touches or overlaps rect
            if (rect.contains(left + 10, top + 10, left, top)) {
                // Each cell gets its own matrix, the view matrix shifted to the cell's origin, so
                // the rectangle is drawn at 0 to 10.
                this.matrix.set(matrix);
                this.matrix.preTranslate(area.x * 10, area.y * 10);
                paint.setColor(area.color);
                canvas.setMatrix(this.matrix);
                canvas.drawRect(0, 0, 10, 10, paint);
            }
        }
        canvas.restore();
        canvas.setMatrix(oldMatrix);
    }

    public void commit() {
        // Rebuilds only when something is pending. pendingAreas can be cleared only after
        // rebuildBitmap has drawn those cells from areas.
        if (dirty) {
            rebuildBitmap();
            pendingAreas.clear();
        }
        dirty = false;
    }

    public void addArea(FillArea area, boolean batch) {
        if (!needsUpdate(area)) return;
        int index = areas.indexOf(area);
        if (index >= 0) {
            areas.remove(index);
        }
        // An eraser area removes the existing entry above and is not stored, which clears the
        // cell.
        if (!area.isEraser()) {
            areas.add(area);
        } else if (!eraserUsed) {
            eraserUsed = true;
            EventLogger.logEventWithParams("src_draw", "action", "use_erase");
        }
        if (!drawStarted) {
            drawStarted = true;
            EventLogger.logEventWithParams("src_draw", "action", "start_draw");
        }

        // A replaced cell still shows its old color in the bitmap, so the bitmap is rebuilt at
        // once. A new cell only goes to pendingAreas until commit.
        if (batch || index >= 0) {
            rebuildBitmap();
        } else {
            dirty = true;
            pendingAreas.add(area);
        }

        changed = true;
        EventBus.getDefault().post(new NumberFilledEvent(-1));
    }

    public void setBaseScale(float scale) {
        this.minScale = scale;
        // The fade window is 1.4 scale units wide, and 1.4 / 255 makes the computed alpha exactly
        // 255 at minScale and 0 at maxScale.
        this.maxScale = scale + 1.4f;
        alphaStep = 1.4f / 255;
    }

    public void loadImage(PixelImage image, int type) {
        this.image = image;
        areas = this.image.loadAreaSet();
        pendingAreas = new ArrayList<>();
        this.matrix = new Matrix();
        paint = new Paint();
        // The bitmap has 10 px per cell, e.g. a width of 32 gives 320 px.
        bitmap = Bitmap.createBitmap(this.image.getWidth() * 10, this.image.getWidth() * 10, Bitmap.Config.ARGB_8888);
        redraw(type);
    }

    public List<FillArea> getAreas() {
        return areas;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public List<FillArea> getFillAreas() {
        return pendingAreas;
    }

    public boolean hasChanges() {
        return changed;
    }

    public void redraw(int type) {
        rebuildBitmap();
    }
}
