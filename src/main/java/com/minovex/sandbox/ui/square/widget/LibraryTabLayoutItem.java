/*
 * Tab item made of two stacked text views, a normal one and a highlighted one, which always
 * receive the same text and icon. Selecting the item swaps which of the two is visible instead of
 * restyling one view. Its layout must already contain normal_tv and highlight_tv before any setter
 * or setSelected runs, since each looks them up by id.
 */
package com.minovex.sandbox.ui.square.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class LibraryTabLayoutItem extends ConstraintLayout {
    public LibraryTabLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryTabLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setCompoundIcon(TextView textView, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws the icon at the bounds it is given, so the size is fixed here
        // from the s17 and s16 dimensions, truncated to whole pixels.
        drawable.setBounds(0, 0, (int) getContext().getResources().getDimension(R.dimen.s17), (int) getContext().getResources().getDimension(R.dimen.s16));
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.s4));
    }

    public void setDrawableLeft(int drawableId) {
        TextView normalText = findViewById(R.id.normal_tv);
        TextView highlightTv = findViewById(R.id.highlight_tv);
        setCompoundIcon(normalText, drawableId);
        setCompoundIcon(highlightTv, drawableId);
    }

    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps both views in the layout, so changing selection does
        // not change the item's size.
        findViewById(R.id.normal_tv).setVisibility(selected ? INVISIBLE : VISIBLE);
        findViewById(R.id.highlight_tv).setVisibility(selected ? VISIBLE : INVISIBLE);
        super.setSelected(selected);
    }

    public void setText(CharSequence text) {
        ((TextView) findViewById(R.id.normal_tv)).setText(text);
        ((TextView) findViewById(R.id.highlight_tv)).setText(text);
    }

}
