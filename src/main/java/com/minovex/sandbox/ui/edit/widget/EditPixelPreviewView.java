/*
 * Shows a fixed-size, slightly translucent miniature of the picture being edited in an
 * EditImageView. onDraw layers the initial image, the edit layer's canvas bitmap, any filled areas
 * and an optional red highlight rectangle, each scaled down to the preview width. A touch converts
 * the point back to bitmap pixels and asks the bound view to animate there at its current scale.
 * bindEditImage must run before the first draw, since onDraw reads the bound view and the matrices
 * that call creates.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.model.common.pixel.FillArea;

import java.util.List;

public class EditPixelPreviewView extends CardView {

    private EditImageView editImageView;
    private Matrix layerMatrix;
    private Matrix areaMatrix;
    private Paint bitmapPaint = new Paint();
    private Paint areaPaint = new Paint();
    private float previewScale;
    private int previewSize;
    private Rect highlightRect;

    public EditPixelPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUseCompatPadding(false);
        setPreventCornerOverlap(false);
        setRadius(DensityUtils.dpToPx(context, 2));
        setCardElevation(DensityUtils.dpToPx(context, 2));
        previewSize = DensityUtils.dpToPx(context, 100);
        bitmapPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.2f));
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setAlpha(0.96f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and is always previewSize square.
        setMeasuredDimension(previewSize, previewSize);
    }

    /**
     * Example: a 300 px preview over a 600 px wide edit bitmap gives a previewScale of 0.5.
     */
    public void bindEditImage(EditImageView editImageView) {
        this.editImageView = editImageView;
        this.editImageView.setPreview(this);
        layerMatrix = new Matrix();
        areaMatrix = new Matrix();
        previewScale = previewSize * 1.0f / editImageView.getBitmap().getWidth();
        layerMatrix.setScale(previewScale, previewScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editImageView != null) {
            // Dividing by previewScale maps preview pixels to bitmap pixels: at 0.5, a touch at
            // (150, 60) becomes (300, 120).
            float touchX = event.getX() / previewScale;
            float touchY = event.getY() / previewScale;
            editImageView.animateScaleTo(editImageView.getScale(), new PointF(touchX, touchY)).start();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap background = editImageView.getEditLayer().getInitImage();
        if (background != null) {
            float scale1 = getWidth() * 1.0f / background.getWidth();
            areaMatrix.setScale(scale1, scale1);
            canvas.drawBitmap(background, areaMatrix, bitmapPaint);
        }
        canvas.drawBitmap(editImageView.getEditLayer().getCanvasBitmap(), layerMatrix, bitmapPaint);
        List<FillArea> areaList = editImageView.getEditLayer().getFilledAreas();
        if (areaList != null && areaList.size() > 0) {
            drawFillAreas(canvas, areaList);
        }
        if (highlightRect != null) {
            bitmapPaint.setStyle(Paint.Style.STROKE);
            bitmapPaint.setColor(Color.RED);
            canvas.drawRect(highlightRect, bitmapPaint);
        }
    }

    /**
     * Each area replaces the canvas matrix with a scale and a pre-translation in unscaled units,
     * so the cell origin moves by x*10 bitmap pixels before scaling. At 0.5, an area with x = 3
     * lands 15 px in and is 5 px wide. The matrix taken at entry is put back at the end.
     */
    private void drawFillAreas(Canvas canvas, List<FillArea> fillAreas) {
        Matrix saveMatrix = canvas.getMatrix();
        canvas.save();
        for (FillArea fillArea : fillAreas) {
            areaMatrix.setScale(previewScale, previewScale);
            // each area is a 10x10 cell
            areaMatrix.preTranslate(fillArea.x * 10, fillArea.y * 10);
            areaPaint.setColor(fillArea.color);
            canvas.setMatrix(areaMatrix);
            canvas.drawRect(0, 0, 10, 10, areaPaint);
        }
        canvas.restore();
        canvas.setMatrix(saveMatrix);
    }

    /**
     * Converts the rectangle from bitmap to preview pixels in place, so the caller's Rect object
     * is changed and kept. The int casts truncate: 201 at 0.5 becomes 100.
     */
    public void setHighlightRect(Rect highlightRect) {
        this.highlightRect = highlightRect;
        this.highlightRect.set((int) (highlightRect.left * previewScale),
                (int) (highlightRect.top * previewScale),
                (int) (highlightRect.right * previewScale),
                (int) (highlightRect.bottom * previewScale));
        invalidate();
    }
}
