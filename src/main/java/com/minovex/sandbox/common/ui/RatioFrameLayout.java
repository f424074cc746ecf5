package com.minovex.sandbox.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * A FrameLayout whose height follows its width by a fixed integer ratio. The ratio comes from XML
 * attributes or the setters and is applied in onMeasure.
 */
public class RatioFrameLayout extends FrameLayout {
    private int widthRatio, heightRatio;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);

        try {
            // Index 1 of the styleable gives the width ratio and index 0 the height ratio, each
            // defaulting to 1. A zero in either resets both to 1, so onMeasure never divides by
            // zero from XML.
            widthRatio = a.getInteger(1, 1);
            heightRatio = a.getInteger(0, 1);
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = heightRatio = 1;
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Must be non-zero, since onMeasure divides by it; the value takes effect on the next measure
     * pass.
     */
    public void setWidthRatio(int ratio) {
        this.widthRatio = ratio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    // Height is the measured width scaled by heightRatio / widthRatio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Multiplies, then divides as integers: width 300 with heightRatio 4 and widthRatio 3
        // gives 400, and width 100 at heightRatio 1, widthRatio 3 gives 33.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec)) * heightRatio / widthRatio, MeasureSpec.EXACTLY));
    }
}
