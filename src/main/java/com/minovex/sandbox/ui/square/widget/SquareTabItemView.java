/*
 * Draws one category tab: the category's bitmap in the upper part, a band in the category's
 * background colour with its name centred in the lower part, and a rounded border in its border
 * colour when checked. setData supplies the category and its measurements and must run before
 * anything is drawn. setCheckState then marks the tab checked when a given category has the same
 * id. The band's height is derived from the view's current height against the two toolbar heights,
 * so the proportions change as the strip is resized.
 */
package com.minovex.sandbox.ui.square.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class SquareTabItemView extends View {

    private PixelCategory category;
    /**
     * Text size saved by setData; onDraw adds a share of it to the band centre to place the
     * baseline.
     */
    private float baseOffset;
    private int backgroundColor;
    private int strokeColor;
    private float minHeight;
    private float maxHeight;

    private boolean checked;

    private RectF strokeRect = new RectF();
    private int borderWidth;
    private float textWidth;
    private Bitmap background;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareTabItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtils.dpToPx(context, 14));
        paint.setTypeface(ResourceUtils.loadTypeface(getContext(), R.font.nunito_regular));
        borderWidth = DensityUtils.dpToPx(getContext(), 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (category == null) {
            return;
        }
        // The band's share of the height is 0.34 at maxHeight and 1.0 at minHeight, linear
        // between. For example, min 100, max 200 and height 150 give 0.34 + 50 * 0.0066 = 0.67, so
        // a band of about 100 px below a 50 px picture area.
        float textAreaHeight = getHeight() * (0.34f - (getHeight() - maxHeight) * (0.66f / (maxHeight - minHeight)));
        // originX holds a vertical position: the top of the band and the bottom of the picture
        // area.
        float originX = getHeight() - textAreaHeight;
        // Kept so the stroke width can be put back after the checked border is drawn.
        float strokeWidth = paint.getStrokeWidth();
        if (background != null) {
            // When checked, the clip is inset by the border width on the left, top and right, so
            // the picture stays inside the border.
            int offset = checked ? borderWidth : 0;
            canvas.save();
            canvas.clipRect(offset, offset, getWidth() - offset, originX);
            // The bitmap is centred horizontally and drawn from the top; anything below originX is
            // clipped away.
            canvas.drawBitmap(background, (getWidth() - background.getWidth()) / 2, 0, paint);
            canvas.restore();
        }

        paint.setColor(backgroundColor);
        canvas.drawRect(0, originX, getWidth(), getHeight(), paint);

        paint.setColor(Color.WHITE);
        // baseOffset / 2.4 moves the baseline below the band centre by a share of the text size,
        // so the name appears roughly centred in the band.
        canvas.drawText(category.getName(), (getWidth() - textWidth) / 2, originX + textAreaHeight / 2 + baseOffset / 2.4f, paint);

        if (checked) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // A stroke straddles its path, so the rect is inset by half the border width (integer
            // division) to keep the line inside the view, then widened by one pixel on each side.
            strokeRect.set(borderWidth / 2 - 1, borderWidth / 2 - 1, getWidth() - borderWidth / 2 + 1, getHeight() - borderWidth / 2 + 1);
            canvas.drawRoundRect(strokeRect, DensityUtils.dpToPx(getContext(), 4), DensityUtils.dpToPx(getContext(), 4), paint);
            // Width and fill style are restored because the same paint draws the bitmap, band and
            // text on the next pass.
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    public void setCheckState(PixelCategory pixelCategory) {
        // Does nothing until setData has supplied a category.
        if (category != null) {
            // Compared by id, so a different PixelCategory object with the same id still checks
            // the tab.
            checked = category.getId().equals(pixelCategory.getId());
            paint.setTypeface(ResourceUtils.loadTypeface(getContext(), checked ? R.font.nunito_semi_bold : R.font.nunito_regular));
            invalidate();
        }
    }

    /**
     * The bitmap shows above the name band; the band and the checked border take the category's
     * colours. The band's share of the height runs between the tab strip's two heights.
     */
    public void setData(PixelCategory category, Bitmap background) {
        this.category = category;
        this.background = background;
        backgroundColor = Color.parseColor(category.getBgColor());
        strokeColor = Color.parseColor(category.getBorderColor());
        // Read on each call; onDraw divides by their difference, so the two dimensions must
        // differ.
        minHeight = getResources().getDimension(R.dimen.square_toolbar_min_height);
        maxHeight = getResources().getDimension(R.dimen.square_toolbar_max_height);
        textWidth = paint.measureText(category.getName());
        baseOffset = paint.getTextSize();
        invalidate();
    }

    public PixelCategory getCategory() {
        return category;
    }


}
