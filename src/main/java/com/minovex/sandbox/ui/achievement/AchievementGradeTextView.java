/*
 * Draws a grade badge: a filled circle against the right edge whose diameter equals the view
 * height, with the text centred inside in bold white. An optional 2 dp line at mid height, in the
 * circle's colour, runs from the left edge to the circle. The setters only store new values, and
 * none of them calls invalidate.
 */
package com.minovex.sandbox.ui.achievement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchievementGradeTextView extends View {

    private Paint circlePaint;
    private Rect textBounds = new Rect();
    private Paint linePaint;
    private Paint textPaint;

    private String text = "0";
    private Context context;
    private int backgroundColor;
    private boolean lineVisible = true;

    public AchievementGradeTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_regular));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundColor = ContextCompat.getColor(this.context, R.color.achievement_text_gray_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The circle's radius is half the height. For example, a 200 by 60 view puts the centre at
        // (170, 30) with radius 30.
        int circleCenterX = getWidth() - getHeight() / 2;
        int circleCenterY = getHeight() / 2;
        //背景圆
        circlePaint.setColor(backgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(circleCenterX, circleCenterY, circleCenterY, circlePaint);

        //写文本
        textPaint.setTextSize(getHeight() / 2.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // Measuring "1" gives a digit height that does not depend on the current text. The
        // baseline sits that half-height below centre, using integer division.
        textPaint.getTextBounds("1", 0, 1, textBounds);
        textPaint.setColor(ContextCompat.getColor(context, com.ironsource.sdk.mediation.R.color.white));
        canvas.drawText(text, circleCenterX, circleCenterY + textBounds.height() / 2, textPaint);

        //画连接线
        if (lineVisible) {
            linePaint.setColor(backgroundColor);
            linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.0F));
            // The line ends at width minus height, the circle's left edge; in the 200 by 60
            // example that is x = 140.
            canvas.drawLine(0, circleCenterY, getWidth() - getHeight(), circleCenterY, linePaint);
        }


    }

    public void setIsComplete(boolean isComplete) {
        if (isComplete) {
            backgroundColor = ContextCompat.getColor(context, R.color.achievement_text_pink_bg);
        } else {
            backgroundColor = ContextCompat.getColor(context, R.color.achievement_text_gray_bg);
        }
    }

    public void setLineVisibility(boolean visibility) {
        lineVisible = visibility;
    }

    public void setStrNum(String strNum) {
        text = strNum;
    }


}
