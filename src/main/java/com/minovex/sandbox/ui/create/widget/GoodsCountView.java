/*
 * Draws a round badge for a count stored in preferences under a key. It paints a white disc, then
 * an inner disc in green for a nonzero count or yellow for zero, then the count or an ad string in
 * the center. setData reads the stored value once and redraws, so later changes to that preference
 * show only after setData is called again.
 */
package com.minovex.sandbox.ui.create.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ironsource.sdk.mediation.R;
import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

public class GoodsCountView extends View {

    private Rect textBounds = new Rect();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;
    private int count;
    private int activeColor = Color.parseColor("#7ED321");
    private int adColor = Color.parseColor("#FFE92A");

    public GoodsCountView(Context context,
        @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String key, int defaultValue) {
        label = key;
        count = PreferenceUtils.getInt2(key, defaultValue);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The inner disc is 4dp smaller than half the width, leaving a white rim. For example, a
        // 96px view at 3x density gets an inner radius of 36px.
        int radius = cx - DensityUtils.dpToPx(App.application, 4.0F);
        paint.setColor(Color.WHITE);
        // The outer disc's radius is half the width, so the badge fills a square view edge to
        // edge.
        canvas.drawCircle(cx, cy, cx, paint);

        paint.setColor(count == 0 ? adColor : activeColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(count == 0 ? Color.BLACK : Color.WHITE);
        paint.setTextSize(getWidth() / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Zero shows the ad string in black on yellow; any other value shows as a number in white
        // on green.
        String text = count == 0 ? getContext().getString(R.string.ad) : String.valueOf(count);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy + textBounds.height() / 2, paint);

    }

}
