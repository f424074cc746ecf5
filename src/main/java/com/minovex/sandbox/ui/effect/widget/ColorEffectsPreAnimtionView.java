/*
 * An overlay view that plays the fill animation of one color effect. showEffect passes the effect
 * and a fill area to a FillAreaAnimator and requests a redraw. onDraw then draws the animator's
 * current frame through a matrix that scales its coordinates to pixels by size / 10. setSize
 * changes that scale.
 */
package com.minovex.sandbox.ui.effect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.effect.ColorEffect;

import app.fill.FillAreaAnimator;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorEffectsPreAnimtionView extends View {

    private FillAreaAnimator renderer;
    private float scale;
    private Matrix matrix;
    private float size = App.application.getResources().getDimension(R.dimen.s30);

    public ColorEffectsPreAnimtionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The divisor 10 matches the 10 given to the animator. For example, a size of 15 px gives
        // a scale of 1.5.
        scale = size / 10f;
        renderer = new FillAreaAnimator(this, 10);
    }

    public void showEffect(ColorEffect colorEffect, FillArea fillArea) {
        renderer.setEffect(colorEffect);

        renderer.startFillAnimation(fillArea, 1);

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The matrix is created once and reset on every frame, so the scale is applied fresh each
        // draw instead of piling up.
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(0, 0);

        renderer.drawAnimations(canvas, matrix);
    }


    /**
     * scale is recomputed here, but no redraw is requested, so the new size shows on the next
     * draw.
     */
    public void setSize(float size) {
        this.size = size;
        scale = size / 10f;
    }
}
