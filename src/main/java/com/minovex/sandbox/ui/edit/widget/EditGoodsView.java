/*
 * Draws a prop button: one icon bitmap centred in the view and, unless the cached VIP check passes
 * or the badge is turned off, a round count badge in one corner. setMode reads the stored count
 * for modes 1 to 3 and then calls setCheckState, which decodes the icon for the current mode,
 * style and checked state and asks for a redraw. The large style puts the badge at the bottom
 * right and shows the count or "∞", or a red-dot bitmap when there is nothing to show. The small
 * style puts it at the top right and shows a resource string when the count is 0.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ironsource.sdk.mediation.R;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core.PurchaseManager2;

public class EditGoodsView extends View {
    private final Rect textBounds = new Rect();
    private final float radius;
    private final Paint paint;
    private boolean showCircle = true;

    private Bitmap icon;
    private Bitmap redDot;
    /**
     * onDraw overwrites this on every large-style draw, so a value set from outside lasts only
     * until the next frame.
     */
    public boolean showIcon = true;
    /**
     * Stays 0 until setMode loads it from preferences.
     */
    private int count;
    private boolean infinite;
    String text;
    private int mode;
    private final int circleColor;

    private final String noneText;

    private final boolean largeStyle;
    private boolean checked;

    public EditGoodsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Views built in code pass null attributes and always get the small style.
        if (attrs == null) {
            largeStyle = false;
        } else {
            Resources res = context.getResources();
            TypedArray styles = res.obtainAttributes(attrs, R.styleable.EditGoodsView);
            // Reads index 0 of the styleable array, its first attribute.
            largeStyle = styles.getBoolean(0, false);
            styles.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both styles use the same 8dp radius and text size; only the circle colour differs.
        if (largeStyle) {
            circleColor = 0xFFFFE92A;
            radius = DensityUtils.dp2px(context, 8);
            paint.setTextSize(DensityUtils.dp2px(context, 8));
        } else {
            circleColor = Color.parseColor("#5B5B5B");
            radius = DensityUtils.dp2px(context, 8);
            paint.setTextSize(DensityUtils.dp2px(context, 8));
        }
        // Shown in the small badge in place of the number when the count is 0.
        noneText = context.getResources().getString(R.string.ad);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A mode outside 1 to 3 keeps the previous count. A missing key yields 2.
        switch (mode) {
            case 1:
                count = PreferenceUtils.getInt2("key_bucket_count", 2);
                break;
            case 2:
                count = PreferenceUtils.getInt2("key_tip_count", 2);
                break;
            case 3:
                count = PreferenceUtils.getInt2("key_bomb_count", 2);
                break;
        }
        // Reloads the icon for the new mode while keeping the current checked state; that call
        // also triggers the redraw.
        setCheckState(checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon != null) {
            // Centres with integer division. For example, width 100 and icon width 41 give 50 − 20
            // = 30.
            canvas.drawBitmap(icon, getWidth() / 2 - icon.getWidth() / 2, getHeight() / 2 - icon.getHeight() / 2, paint);
        }
        if (!PurchaseManager2.getInstance().isVipCached() && showCircle) {
            if (largeStyle) {
                if (infinite) {
                    showIcon = true;
                } else {
                    // A count of 0 or below switches the badge to the red dot.
                    showIcon = count > 0;
                }

                if (showIcon) {
                    // Places the circle so that it touches the right and bottom edges.
                    float cx = getWidth() - radius;
                    float cy = getHeight() - radius;

                    paint.setColor(circleColor);
                    canvas.drawCircle(cx, cy, radius, paint);

                    paint.setColor(0xFF1D0818);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setFakeBoldText(true);

                    if (infinite) {
                        text = "∞";
                    } else {
                        text = String.valueOf(count);
                    }

                    paint.getTextBounds(text, 0, text.length(), textBounds);
                    // Moves the baseline down by half the glyph bounds height so the text sits
                    // roughly centred on the circle.
                    canvas.drawText(text, cx, cy + textBounds.height() / 2f, paint);
                } else {
                    // Decoded on first use and then reused on every later draw.
                    if (redDot == null) {
                        redDot = BitmapFactory.decodeResource(getResources(),
                                sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_prop_reddot);
                    }
                    canvas.drawBitmap(redDot, getWidth() - redDot.getWidth(), getHeight() - redDot.getHeight(), paint);
                }
            } else {
                float cx = getWidth() - radius;
                // cy equal to the radius puts the small badge against the top edge.
                float cy = radius;
                paint.setColor(circleColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setFakeBoldText(true);
                String t = (count == 0) ? noneText : String.valueOf(count);
                paint.getTextBounds(t, 0, t.length(), textBounds);
                canvas.drawText(t, cx, cy + (textBounds.height() / 2), paint);
            }
        }
    }

    public void setCheckState(boolean b) {
        checked = b;
        // Decodes a fresh bitmap on every call. In the large style, mode 2 uses one icon whether
        // or not the view is checked.
        if (largeStyle) {
            switch (mode) {
                case 1:
                    icon = BitmapFactory.decodeResource(getResources(), b
                            ? sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bucket_checked_new
                            : sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bucket_default_new);
                    break;
                case 2:
                    icon = BitmapFactory.decodeResource(getResources(),
                            sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_finder_new);
                    break;
                case 3:
                    icon = BitmapFactory.decodeResource(getResources(), b
                            ? sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bomb_checked_new
                            : sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bomb_default_new);
                    break;
            }
        } else {
            // A mode outside 1 to 3 keeps whatever icon was already loaded.
            switch (mode) {
                case 1:
                    icon = BitmapFactory.decodeResource(getResources(), b
                            ? sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bucket_check
                            : sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bucket_default);
                    break;
                case 2:
                    icon = BitmapFactory.decodeResource(getResources(), b
                            ? sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_finder_checked
                            : sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_finder_disable);
                    break;
                case 3:
                    icon = BitmapFactory.decodeResource(getResources(), b
                            ? sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bomb_check
                            : sandbox.pixel.number.coloring.book.page.art.free.R.drawable.ic_bomb_default);
                    break;
            }
        }

        invalidate();
    }

    public void setShowCircle(boolean show) {
        showCircle = show;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Does not request a redraw, so the change shows on the next draw.
     */
    public void setShowInfinite(boolean infinite) {
        this.infinite = infinite;
    }
}
