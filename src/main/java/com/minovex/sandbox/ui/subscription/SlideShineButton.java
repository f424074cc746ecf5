/*
 * Button that sweeps a soft diagonal band of light across itself, then pauses before repeating.
 * onSizeChanged sizes the gradient and the step from the width. onDraw moves the gradient by
 * changing its local matrix and schedules its own next frame, so onSizeChanged must have run
 * before the first draw.
 */
package com.minovex.sandbox.ui.subscription;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 页面划过效果
 */
public class SlideShineButton extends AppCompatButton {
    private LinearGradient shader;

    private int shineOffset = 0;
    private int shineStep = 0;
    private int frameDelay = 7;

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    private float viewWidth;

    public SlideShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        matrix.setTranslate(shineOffset, 0);
        // With setTranslate followed by preRotate, the gradient is tilted 40 degrees first and
        // then shifted by the offset.
        matrix.preRotate(40);
        shader.setLocalMatrix(matrix);

        canvas.drawPaint(paint);

        // Example: width 400 gives a step of 20, so on the 31st frame the offset reaches 620,
        // beyond 600, resets to 0 and waits 3000 ms.
        shineOffset += shineStep;
        // 允许留一段空隙
        if (shineOffset > viewWidth * 6.0f / 4) {
            shineOffset = 0;
            frameDelay = 3000;
        } else {
            frameDelay = 7;
        }
        this.postInvalidateDelayed(frameDelay);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        shineStep = getWidth() / 20;
        // The gradient spans a quarter of the width and ends at x = 0. Its ends have alpha 00 and
        // its middle 80, so the band starts just off the left edge and fades out at both sides.
        shader = new LinearGradient(-viewWidth / 4, 0, 0, 0,
                new int[]{0xFAFAFA, 0x80FAFAFA, 0xFAFAFA},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }
}
