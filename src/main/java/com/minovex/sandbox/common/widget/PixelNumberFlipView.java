/*
 * Container that draws a circular numbered badge, the inner NumberView, through a 3D transform: a
 * rotation about the Y axis plus a uniform scale, both pivoting on the view's center.
 * computeScroll reads the Scroller's current X as the rotation angle and maps its Y onto a scale
 * curve. It invalidates after each step so dispatchDraw applies the new matrix to the child. The
 * child fills the container, with a 10 dp margin on every side.
 */
package com.minovex.sandbox.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PixelNumberFlipView extends LinearLayout {
    /**
     * Camera and Matrix are reused on every frame, so building the transform allocates nothing.
     */
    private Camera camera;
    private Matrix matrix;
    private float rotationY;
    private float scale = 1;
    private NumberView numberView;
    private Scroller scroller;

    public PixelNumberFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        camera = new Camera();
        matrix = new Matrix();
        scroller = new Scroller(getContext());

        numberView = new NumberView(context);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int pd = DensityUtils.toPx(context, 10);
        layoutParams.setMargins(pd, pd, pd, pd);
        addView(numberView, layoutParams);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Y maps to a dip and a recovery in scale: Y=100 gives 0.9, Y=200 the minimum 0.8, and
            // Y=400 returns to 1.0. Past 400 the badge grows beyond full size.
            if (scroller.getCurrY() <= 200) {
                scale = 1.0f - scroller.getCurrY() / 1000f;
            } else {
                scale = 0.8f + (scroller.getCurrY() - 200) / 1000f;
            }
            // X is used directly as degrees; at 90 the badge is seen edge-on.
            rotationY = scroller.getCurrX();
            invalidate();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The camera supplies only the rotation. Translating by minus the center before it and
        // back after makes both rotation and scale pivot on the center instead of the top-left
        // corner.
        camera.save();
        camera.rotateY(rotationY);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.postScale(scale, scale);
        matrix.preTranslate(-(getMeasuredWidth() / 2), -(getMeasuredHeight() / 2));
        matrix.postTranslate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.save();
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Draws a white disc, then an inner disc in fillColor inset by 6 dp so a white ring remains. A
     * translucent black overlay on the same inner disc darkens the fill, and the label goes on top
     * in white bold text.
     */
    public class NumberView extends View {
        private Paint paint;
        private int outerRadius;
        private int innerRadius;
        private int textHeight;
        private int fillColor;
        private String label = "";
        private int shadowColor;

        public NumberView(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DensityUtils.toPx(context, 45f));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_bold));
            Rect rect = new Rect();
            // drawText positions text by its baseline, so the height of the glyph "1" is measured
            // here and later used to center digits vertically.
            paint.getTextBounds("1", 0, 1, rect);
            textHeight = rect.height();
            shadowColor = Color.parseColor("#19000000");
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The radius comes from the width alone, so the circles fit a square child.
            outerRadius = getWidth() / 2;
            innerRadius = outerRadius - DensityUtils.toPx(App.application, 6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, paint);

            paint.setColor(fillColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);

            paint.setColor(shadowColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);

            paint.setColor(Color.WHITE);
            // Moves the baseline down by half a digit height so the digit's middle sits on the
            // view center: with center 80 and digit height 32, the baseline lands at 96.
            canvas.drawText(label, getWidth() / 2, getHeight() / 2 + textHeight / 2, paint);
        }
    }
}
