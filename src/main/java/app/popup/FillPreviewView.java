/*
 * Draws a square, fixed-size preview of the editor's picture inside a card and lets a touch steer
 * the editor. onDraw pulls the base bitmap, overlay bitmap and fill areas from editImageView's
 * edit layer and layers them in that order, then outlines selectRect in red. Touch coordinates are
 * mapped back into picture space by dividing by scale and passed to editImageView.zoomAt. A touch
 * while the guide is showing also dismisses the guide and logs the event.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

import app.core2.EventLogger;
import app.reward.GuideManager;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import java.util.List;

@Deprecated
public class FillPreviewView extends CardView {

    private Paint paint;

    private Paint fillPaint;

    private Matrix bitmapMatrix;

    private Matrix scaleMatrix;

    private float scale;


    private int size, cellSize;


    private EditImageView editImageView;

    private Rect selectRect;

    private GuideManager guideManager;


    /**
     * Each area becomes one cellSize square. preTranslate applies the offset in unscaled cell
     * units before scale, so with scale 2, cellSize 10 and area (3, 1) the square lands at (60,
     * 20) and is 20 px wide. The canvas matrix is saved first and put back afterwards, so later
     * drawing is unaffected.
     */
    private void drawFillAreas(Canvas canvas, List<FillArea> fillAreas) {
        Matrix matrix = canvas.getMatrix();
        canvas.save();

        for (FillArea area : fillAreas) {
            scaleMatrix.setScale(scale, scale);
            scaleMatrix.preTranslate(area.x * cellSize, area.y * cellSize);

            fillPaint.setColor(area.color);
            canvas.setMatrix(scaleMatrix);
            canvas.drawRect(0, 0, cellSize, cellSize, fillPaint);
        }
        canvas.restore();
        canvas.setMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (editImageView == null) {
            return;
        }
        Bitmap bitmap = editImageView.getEditLayer().getBaseBitmap();

        if (bitmap != null) {
            // Fits the base bitmap to the view width; for example, a 600 px bitmap in a 300 px
            // view gives s = 0.5.
            float s = 1f * getWidth() / bitmap.getWidth();
            scaleMatrix.setScale(s, s);
            canvas.drawBitmap(bitmap, scaleMatrix, paint);
        }

        canvas.drawBitmap(editImageView.getEditLayer().getOverlayBitmap(), bitmapMatrix, paint);

        List<FillArea> fillAreas = editImageView.getEditLayer().getFillAreas();

        if (fillAreas != null && fillAreas.size() > 0) {
            drawFillAreas(canvas, fillAreas);
        }


        if (selectRect != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            canvas.drawRect(selectRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (editImageView != null) {

            if (guideManager != null && guideManager.showing) {
                guideManager.dismissGuide();

                EventLogger.logEventWithParams("long_press_finger", "action", "preview");
            }

            float x = event.getX() / scale;
            float y = event.getY() / scale;

            editImageView.zoomAt(editImageView.getScale(), new PointF(x, y));
        }

        // Every event is consumed, so each move event triggers zoomAt as well as the down event.
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    public void setGuideManager(GuideManager guideManager) {
        this.guideManager = guideManager;
    }

    protected FillPreviewView(Context context) {
        super(context);
    }
}
