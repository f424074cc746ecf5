/*
 * Draws a diagonal shine band that sweeps once across the image. onSizeChanged builds the gradient
 * from the width. onDraw, while isShining is set, draws the band at offset shineX and asks for a
 * redraw every 8 ms. Once the band passes twice the width it stops, fades the view and runs
 * endAction.
 */
package com.minovex.sandbox.ui.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatImageView;

public class SlideShineImageView extends AppCompatImageView {

    private Matrix shineMatrix;
    private Paint shinePaint = new Paint();
    private LinearGradient shineGradient;
    private float viewWidth;
    private int shineStep;
    private int shineX;
    private boolean isShining;
    private Runnable endAction;

    protected SlideShineImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isShining) {
            return;
        }
        shineMatrix.setTranslate(shineX, 0);
        // Rotating the gradient by 40 degrees turns the horizontal band into a diagonal one.
        shineMatrix.preRotate(40);
        shineGradient.setLocalMatrix(shineMatrix);
        canvas.drawPaint(shinePaint);
        shineX += shineStep;
        // With a width of 400, the step is 20 and the sweep ends after 41 frames, when shineX
        // reaches 820.
        if (shineX > viewWidth * 6 / 3) {
            shineStep = 0;
            isShining = false;
            startFadeOut();
        } else {
            postInvalidateDelayed(8);
        }
    }

    private void startFadeOut() {
        if (endAction != null) {
            animate().alpha(0).setDuration(500).setStartDelay(150).withEndAction(() -> runEndAction());
        }
    }

    private void runEndAction() {
        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        shineStep = getWidth() / 20;
        // The band covers the quarter width just left of x = 0 and is clamped beyond it, so the
        // translation moves it across the view.
        shineGradient = new LinearGradient( -viewWidth / 4, 0, 0, 0, new int[]{0xfafafa, 0x80fafafa, 0xfafafa}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        shinePaint.setShader(shineGradient);
    }
}
