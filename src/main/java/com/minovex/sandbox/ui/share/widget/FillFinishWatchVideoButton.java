/*
 * Draws a button whose face is a video icon beside a label, in two modes switched by updateState.
 * When enabled it shows the icon and the label in white. When disabled it shows a loading line
 * whose trailing dots cycle, with the label in a smaller pink paint below, and it redraws itself
 * every 500 ms to animate the dots. updateState has to run before the first draw, because onDraw
 * reads the icon bitmap that updateState decodes.
 */
package com.minovex.sandbox.ui.share.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FillFinishWatchVideoButton extends AppCompatButton {

    private String loadingText;

    private String buttonText;

    private Paint textPaint;
    private Paint countDownPaint;

    /**
     * Counts disabled-mode frames; only its remainder mod 4 matters, because that picks how many
     * dots follow the loading text.
     */
    private int tickCount = 0;

    private float countDownBaseline;

    private float buttonTextWidth;
    private float buttonTextBaseline;

    private Bitmap bitmap;

    public FillFinishWatchVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        textPaint.setTextSize(DensityUtils.dpToPx(context, 18));
        textPaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_bold));

        countDownPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        countDownPaint.setTextSize(DensityUtils.dpToPx(context, 14));
        countDownPaint.setColor(Color.parseColor("#ffceed"));
        countDownPaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_regular));

        loadingText = context.getString(net.pubnative.lite.sdk.R.string.loading);
        buttonText = getContext().getString(R.string.dialog_fill_finish_btn2);
        Rect bounds = new Rect();
        countDownBaseline = DensityUtils.dpToPx(getContext(), 23);
        // Only the label is measured; onDraw places the icon, the label and the loading line from
        // this width, so the loading line starts at the label's left edge whatever its own length.
        textPaint.getTextBounds(buttonText, 0, buttonText.length(), bounds);
        buttonTextWidth = bounds.width();
        // The label sits 15 dp below the loading line's 23 dp baseline, at 38 dp, which is used
        // only in disabled mode; enabled mode draws the label alone at 31 dp.
        buttonTextBaseline = countDownBaseline + DensityUtils.dpToPx(getContext(), 15);
    }

    /**
     * Picks zero to three dots from tickCount mod 4; for example tickCount 6 gives 6 % 4 = 2, so
     * the loading text plus two dots.
     */
    private String getCountDownStr() {
        String text;
        if ((tickCount % 4) == 0) {
            text = loadingText;
        } else if ((tickCount % 4) == 1) {
            text = loadingText + ".";
        } else if ((tickCount % 4) == 2) {
            text = loadingText + "..";
        } else {
            text = loadingText + "...";
        }
        return text;
    }

    public void updateState(boolean enable, boolean hasAppeared) {
        // The icon is decoded again on each call, choosing the normal or disabled drawable from
        // the flag.
        bitmap = BitmapFactory.decodeResource(getResources(), enable ? R.drawable.ic_fill_finish_video_normal : R.drawable.ic_fill_finish_video_disable);
        // The same textPaint draws the enabled label and the disabled loading line, so its colour
        // follows the state.
        textPaint.setColor(Color.parseColor(enable ? "#ffffff" : "#ffceed"));
        setEnabled(enable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        // deltaX shifts the text right of the label's centred position by half the icon width plus
        // a 6 dp gap; the icon is pulled left of that position by its width divided by 1.3 and
        // centred vertically.
        float deltaX = bitmap.getWidth() / 2.0f + DensityUtils.dpToPx(getContext(), 6);
        if (isEnabled()) {
            canvas.drawBitmap(bitmap, centerX - buttonTextWidth / 2 - bitmap.getWidth() / 1.3f, getHeight() / 2f - bitmap.getHeight() / 2f, textPaint);
            canvas.drawText(buttonText, centerX - buttonTextWidth / 2 + deltaX, DensityUtils.dpToPx(getContext(), 31), textPaint);
        } else {
            canvas.drawBitmap(bitmap, centerX - buttonTextWidth / 2 - bitmap.getWidth() / 1.3f, getHeight() / 2f - bitmap.getHeight() / 2f, textPaint);
            canvas.drawText(getCountDownStr(), centerX + deltaX - buttonTextWidth / 2, countDownBaseline, textPaint);
            // Advancing here means each redraw, including the one scheduled below, shows the next
            // dot count.
            tickCount++;
            canvas.drawText(buttonText, centerX + deltaX - buttonTextWidth / 2, buttonTextBaseline, countDownPaint);
            // Schedules the next frame; the loop only continues while disabled, since the enabled
            // branch posts nothing.
            postInvalidateDelayed(500);
        }
    }


}
