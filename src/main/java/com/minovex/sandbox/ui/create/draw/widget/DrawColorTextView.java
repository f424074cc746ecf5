/*
 * Draws one round palette swatch: a filled circle in the entry's last color, an extra ring when
 * the entry is selected, and the entry's tip number centered in a text color chosen to contrast
 * with that fill. onLayout sets the text size and ring bounds from the view width, and onDraw uses
 * them. setColorData must be called before the first draw because onDraw reads pixelColor
 * directly. setColorData does not invalidate, so the caller must trigger the redraw.
 */
package com.minovex.sandbox.ui.create.draw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import app.support.AppUtils;

public class DrawColorTextView extends View {

    private PixelColor pixelColor;
    private Rect textBounds = new Rect();

    /**
     * Ring stroke width: 2dp, converted to pixels once per instance through the application
     * context.
     */
    private int borderWidth = DensityUtils.dpToPx(App.application, 2.0F);
    private boolean selected;

    private RectF arcRect = new RectF();
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_regular));
    }

    public void setColorData(PixelColor pixelColor, boolean selected) {
        this.pixelColor = pixelColor;
        this.selected = selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        int color = pixelColor.getLastColor();
        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        // The fill radius leaves twice the border width free at the edge. For a 100px-wide view
        // with a 6px border, the fill radius is 38px, and the ring's stroke spans radii 44 to 50,
        // so a 6px gap separates them.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - borderWidth * 2, circlePaint);

        if (selected) {
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(borderWidth);
            circlePaint.setColor(color);
            canvas.drawArc(arcRect, -90, 360, false, circlePaint);
        }
        textPaint.setColor(AppUtils.contrastTextColor(color));
        // The baseline sits half the height of a measured "1" below the center, so digits look
        // vertically centered. For example, a 100px-tall view with 20px-tall bounds gives a
        // baseline at 60.
        canvas.drawText(String.valueOf(pixelColor.getTipNumber()), cx, cy + textBounds.height() / 2, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The arc bounds are inset by half the stroke width so the stroke drawn around them stays
        // inside the view.
        arcRect.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);

        // Text size follows the width. For example, an 84px-wide view gets 30px text.
        textPaint.setTextSize(getWidth() / 2.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.getTextBounds("1", 0, 1, textBounds);
    }
}
