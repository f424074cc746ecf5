/*
 * Outlines every 10 px cell inside the visible rectangle, but only once the view is zoomed past a
 * threshold. DrawEditor sets that threshold from its own scale.
 */
package app.draw2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.minovex.sandbox.model.common.pixel.PixelImage;

public class GridRenderer {
    private float scaleThreshold;
    private Paint gridPaint;

    public GridRenderer(PixelImage image, float scaleThreshold) {
        setScaleThreshold(scaleThreshold);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public void drawGrid(Canvas canvas, Matrix matrix, float scale, Rect rect) {
        // At or below the threshold no grid is drawn.
        if (scale <= this.scaleThreshold) return;
        Matrix oldMatrix = canvas.getMatrix();
        canvas.save();
        canvas.setMatrix(matrix);
        int top = rect.top;
        // Snaps the start to a cell boundary, e.g. 37 becomes 30. Java's remainder keeps the sign,
        // so -7 becomes 0.
        if (top % 10 != 0) {
            top -= top % 10;
        }
        while (top < rect.bottom) {
            int left = rect.left;
            if (left % 10 != 0) {
                left -= left % 10;
            }
            while (left < rect.right) {
                canvas.drawRect(left, top, left + 10,
                        top + 10, gridPaint);
                left += 10;
            }
            top += 10;
        }
        canvas.restore();
        canvas.setMatrix(oldMatrix);
    }

    public void setScaleThreshold(float scaleThreshold) {
        this.scaleThreshold = scaleThreshold;
    }

}
