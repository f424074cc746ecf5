/*
 * Coordinates a zoomable pixel-fill canvas. It turns touch points into 10 px cell coordinates and
 * decides whether a fill should animate. Each frame it draws the fill layer, then the grid, then
 * any running ripples. The 10 px cell size is shared with FillLayer, FillAnimator and
 * GridRenderer. updateScale must run before draw or paintArea, because it creates the layer and
 * grid they use; the constructor calls it before building the animator.
 */
package app.draw2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;

import java.util.List;

public class DrawEditor {
    private FillLayer layer;
    private GridRenderer grid;
    private PixelImage image;
    private float scale;
    private float[] matrixValues = new float[9];
    private FillAnimator animator;
    private DrawImageView view;

    public DrawEditor(DrawImageView view, PixelImage pixelImage) {
        this.image = pixelImage;
        this.view = view;
        // With a view max scale of 8, this passes 4. updateScale then computes 4 (width at least
        // 60) or 2, finds it not above 4, and settles on 6.
        updateScale(view.getMaxScale() / 2.0f);
        this.animator = new FillAnimator(view, this);
    }

    /**
     * matrixValues is reused so each frame reads scale and translation without allocating. The
     * animator is drawn last so ripples appear above the cells and grid lines.
     */
    public void draw(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint, Rect rect) {
        matrix.getValues(matrixValues);
        layer.drawLayer(canvas, matrix, matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], bitmap, paint, rect);
        grid.drawGrid(canvas, matrix, matrixValues[Matrix.MSCALE_X], rect);
        animator.draw(canvas, matrix);
    }

    public void paintArea(int xx, int yy, int color, boolean animate) {
        if (xx >= 0 && yy >= 0 && xx < image.getWidth() && yy < image.getWidth()) {
            FillArea area;
            // In eraser mode the color argument is not used and an eraser area is built for the
            // cell.
            if (view.isEraserMode()) {
                area = FillArea.createForEraser(xx, yy);
            } else {
                area = new FillArea(color, xx, yy, color);
            }

            // Skips cells that already hold this exact color, so repeated taps neither start new
            // ripples nor redraw.
            if (layer.needsUpdate(area)) {
                if (animate) {
                    animator.animateArea(area);
                } else {
                    layer.addArea(area, false);
                }
                view.invalidate();
            }
        }
    }

    public void paintAt(PointF point, int color, boolean animate) {
        // Dividing by the 10 px cell size picks the cell, e.g. point (25, 37) lands in cell (2,
        // 3).
        paintArea((int) (point.x / 10.0f), (int) (point.y / 10.0f), color, animate);
    }

    /**
     * The result sets both the layer's fade window and the grid threshold, so the grid appears at
     * the same zoom where the back image starts to fade.
     */
    public void updateScale(float maxScale) {
        if (image.getWidth() >= 60) {
            scale = (view.getMaxScale() / 2.0f);
        } else {
            scale = (view.getMaxScale() / 4.0f);
        }
        if (maxScale > 0 && scale <= maxScale) {
            scale = maxScale + 2.0f;
        }
        if (layer == null) {
            layer = new FillLayer(image, scale, view);
        } else {
            layer.setBaseScale(scale);
        }
        if (grid == null) {
            grid = new GridRenderer(image, scale);
        } else {
            grid.setScaleThreshold(scale);
        }
    }

    public List<FillArea> getAreas() {
        return layer.getAreas();
    }

    public FillLayer getLayer() {
        return layer;
    }

    public float getScale() {
        return scale;
    }

    public void refresh(int type) {
        layer.redraw(type);
    }
}
