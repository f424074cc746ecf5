/*
 * Draws a fixed-size thumbnail of a DrawImageView: its base bitmap, its edit layer, the edit
 * layer's fill areas as coloured cells, and a red rectangle for the part currently visible in the
 * image view. setImageView links the two views and must run before the first draw or touch,
 * because onDraw reads imageView unchecked and all drawing and touch mapping use the scale it
 * computes. The image view reports its visible area through onDrawn, which scales it into preview
 * coordinates and redraws. Touching the preview maps the point back into bitmap coordinates and
 * moves the image view there.
 */
package com.minovex.sandbox.ui.create.draw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.model.common.pixel.FillArea;

import java.util.List;

import preview.PreviewCallback;

public class DrawPixelPreviewView extends CardView implements PreviewCallback {
    /**
     * Shared by the bitmap draws and the highlight stroke; once the highlight sets STROKE and red,
     * those settings stay for later draws.
     */
    private Paint paint = new Paint();
    private Paint fillPaint = new Paint();
    private DrawImageView imageView;
    private Matrix imageMatrix;
    private Matrix pixelMatrix;
    /**
     * Preview pixels per bitmap pixel, e.g. a 300 px preview over a 600 px wide bitmap gives 0.5;
     * bitmap height is not considered.
     */
    private float scale;
    private Rect highlightRect;
    private int previewSize;

    public DrawPixelPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUseCompatPadding(false);
        setPreventCornerOverlap(false);
        setRadius(DensityUtils.dpToPx(context, 2));
        setCardElevation(DensityUtils.dpToPx(context, 2));
        previewSize = DensityUtils.dpToPx(context, 100);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 1.2f));

        // An offscreen hardware layer lets the alpha below apply to the whole rendered card at
        // once.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setAlpha(0.96f);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the card is always previewSize square.
        setMeasuredDimension(previewSize, previewSize);
    }

    public void setImageView(DrawImageView imageView) {
        this.imageView = imageView;
        // Registers this view so the image view can call onDrawn with its visible rect.
        this.imageView.setPreview(this);
        imageMatrix = new Matrix();
        pixelMatrix = new Matrix();
        scale = this.previewSize * 1.0f / imageView.getBitmap().getWidth();
        imageMatrix.setScale(scale, scale);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (imageView != null) {
            // Undoes the preview scale, e.g. a touch at (50, 20) with scale 0.5 becomes bitmap
            // point (100, 40).
            float x = event.getX() / scale;
            float y = event.getY() / scale;
            // Keeps the image view's current scale and uses duration 0, so only the focus point
            // changes and it applies at once.
            imageView.animateScaleTo(imageView.getScale(), new PointF(x, y)).setDuration(0).start();
        }
        return true;
    }

    @Override protected void onDraw(Canvas canvas) {
        // 底图
        canvas.drawBitmap(imageView.getBitmap(), imageMatrix, paint);
        // 编辑图层
        canvas.drawBitmap(imageView.getEditLayer().getBitmap(), imageMatrix, paint);
        // 编辑图层的填色区域
        List<FillArea> fillAreas = imageView.getEditLayer().getFillAreas();
        if (fillAreas != null && fillAreas.size() > 0) {
            drawFillAreas(canvas, fillAreas);
        }

        // Drawn last so the outline sits above every layer.
        if (highlightRect != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFF0000);
            canvas.drawRect(highlightRect, paint);
        }
    }

    private void drawFillAreas(Canvas canvas, List<FillArea> list) {
        Matrix oldMatrix = canvas.getMatrix();
        canvas.save();
        for (FillArea area : list) {
            // Reset each pass because preTranslate accumulates; translating before the scale puts
            // each cell at (x*10, y*10) in bitmap units, e.g. x=3, y=2 at scale 0.5 gives a 5 px
            // cell at (15, 10).
            pixelMatrix.setScale(scale, scale);
            pixelMatrix.preTranslate(area.x * 10, area.y * 10);
            fillPaint.setColor(area.color);
            canvas.setMatrix(pixelMatrix);
            canvas.drawRect(0, 0, 10, 10, fillPaint);
        }
        canvas.restore();
        // setMatrix replaces the whole canvas matrix, so the saved one is put back explicitly as
        // well as via restore.
        canvas.setMatrix(oldMatrix);
    }

    @Override
    public void onDrawn(Rect visibleRect) {
        // A copy, because setHighlightRect scales the rect it is given in place.
        setHighlightRect(new Rect(visibleRect));
    }

    public void setHighlightRect(Rect r) {
        this.highlightRect = r;
        // Overwrites the passed rect in place, truncating to int, e.g. (100, 40, 300, 200) at
        // scale 0.5 becomes (50, 20, 150, 100).
        this.highlightRect
                .set((int) (r.left * scale), (int) (r.top * scale), (int) (r.right * scale), (int) (r.bottom * scale));
        invalidate();
    }
}
