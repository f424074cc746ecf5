/*
 * TextView that draws its text rotated by an angle. The angle comes from the LeanTextView
 * styleable at index 0 (default 0) or from setDegrees. The view always measures as a square whose
 * height equals its measured width.
 */
package com.minovex.sandbox.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class LeanTextView extends AppCompatTextView {

    private float degrees;

    public LeanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LeanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeanTextView);
            degrees = ta.getFloat(0, 0f);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Shifts the canvas by the padding first, then rotates about the view's center.
        // save/restore keeps the transform from leaking into later drawing.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the height with the measured width: a view 120 px wide becomes 120 x 120
        // whatever its text height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        // Only a redraw is needed, because the measured size does not depend on the angle.
        invalidate();
    }

    public float getDegrees() {
        return degrees;
    }
}
