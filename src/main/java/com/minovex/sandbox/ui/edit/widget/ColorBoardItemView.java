/*
 * Draws one palette square: the whole view is filled with the color's last color, then either a
 * centered bitmap, or an optional progress bar plus the color's tip number in a contrasting color.
 * onLayout computes the bar rectangle, text size and glyph bounds that onDraw reuses, so drawing
 * depends on a layout pass having run. setCurrentProcess stores the bar fill and requests a
 * redraw. Nothing is drawn while pixelColor is null.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.support.AppUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorBoardItemView extends View {
    private int barHeight;

    /**
     * Bar fill in pixels, added to the bar's left edge rather than treated as a fraction; on a 100
     * px wide view the bar runs from 15 to 85, so 35 fills half of it.
     */
    private int currentProgress = 0;
    private int barWidth;
    private boolean showProgress;
    private PixelColor pixelColor;
    private boolean showImage;
    private RectF progressRect = new RectF();
    private RectF baseRect = new RectF();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();

    private Bitmap bitmap;


    public ColorBoardItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ColorBoardItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed bar thickness, placed below the 80 percent height line in onLayout.
        barHeight = DensityUtils.dpToPx(App.application, 5);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (pixelColor == null) {
            return;
        }

        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        int colorFill = pixelColor.getLastColor();

        fillPaint.setColor(colorFill);
        fillPaint.setStyle(Paint.Style.FILL);
        //画矩形
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), fillPaint);

        // The image branch returns early, so neither the bar nor the number is drawn over the
        // bitmap.
        if (showImage) {
            canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2,
                    getHeight() / 2 - bitmap.getHeight() / 2,
                    fillPaint);
            return;
        }

        if (showProgress) {
            int cornerRadius = DensityUtils.dpToPx(App.application, 3);
            fillPaint.setStyle(Paint.Style.FILL);
            // The track shade follows the contrast color: translucent light gray when the text
            // would be black, translucent black otherwise, so the track shows on either fill.
            if (AppUtils.contrastTextColor(colorFill) == Color.BLACK) {
                fillPaint.setColor(0x99c3c3c3);
            } else {
                fillPaint.setColor(0x99000000);
            }
            canvas.drawRoundRect(baseRect, cornerRadius, cornerRadius, fillPaint);

            fillPaint.setColor(AppUtils.contrastTextColor(colorFill));

            // The filled part shares the track's left, top and bottom and grows rightward by
            // currentProgress pixels.
            progressRect.set(baseRect.left, baseRect.top, currentProgress + baseRect.left, baseRect.bottom);
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
        }

        textPaint.setColor(AppUtils.contrastTextColor(colorFill));
        Typeface typeface = ResourcesCompat.getFont(App.application, R.font.nunito_bold);
        textPaint.setTypeface(typeface);
        // The CENTER alignment centers the text horizontally; the baseline moves down by half the
        // "1" glyph height so the digits sit vertically centered.
        canvas.drawText(String.valueOf(pixelColor.getTipNumber()), centerX, centerY + textBounds.height() / 2, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // For a 100 by 100 view this gives left 15, right 85, top 80 and bottom 80 plus barHeight.
        baseRect.set(getWidth() * 0.15f, getHeight() * 0.8f, getWidth() * 0.85f, getHeight() * 0.8f + barHeight);
        barWidth = (int) baseRect.width();
        textPaint.setTextSize(DensityUtils.dpToPx(App.application, 30));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.getTextBounds("1", 0, 1, textBounds);

    }

    public void setCurrentProcess(int currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    public PixelColor getPixelColor() {
        return pixelColor;
    }

}
