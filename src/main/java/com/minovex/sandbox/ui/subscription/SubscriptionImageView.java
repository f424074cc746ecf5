/*
 * Image view that slowly pans its picture left and right, scaled to fill the view's height. The
 * bitmap, scale and pan limit are computed on the first draw. Each draw then moves the offset by
 * 1.5 units and reverses at either end. Phones redraw continuously; tablets only redraw when
 * something else invalidates the view.
 */
package com.minovex.sandbox.ui.subscription;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.minovex.sandbox.utils.base.ContextUtils;

public class SubscriptionImageView extends AppCompatImageView {

    private float scrollSpeed = 1.5f;
    private float offsetX;

    private Bitmap bitmap;
    private float imageScale;
    private float maxOffsetX;

    public SubscriptionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        // init bitmap
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
             imageScale = getHeight() * 1.0f / bitmap.getHeight();
             // Pan limit in bitmap units: a 3000 x 1000 bitmap in a 1000 x 500 view gives scale
             // 0.5 and a limit of 3000 - 2000 = 1000.
             maxOffsetX = bitmap.getWidth() - getWidth() / imageScale;
        }

        canvas.save();
        // Because the scale is applied first, the following translation is in bitmap units.
        canvas.scale(imageScale, imageScale);

        // 开始绘制
        canvas.translate(offsetX, 0);
        // At the starting offset of 0 the range test fails, so the first frame makes the speed
        // negative and the image moves left; the speed flips again once the offset reaches
        // -maxOffsetX.
        if (offsetX < 0 && offsetX > -maxOffsetX) {

        } else {
            scrollSpeed = scrollSpeed * (-1);
        }
        offsetX += scrollSpeed;
        super.onDraw(canvas);
        canvas.restore();

        if (!ContextUtils.isTablet(getContext())) {
            invalidate();
        }
    }
}
