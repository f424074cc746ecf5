/*
 * Draws a divider strip after each visible item of a RecyclerView and reserves room for it in the
 * layout. getItemOffsets leaves dividerSize pixels below each item (vertical) or to its right (any
 * other orientation), except after the adapter's last item. onDraw then paints into that gap,
 * using edgePaint over the insetStart and insetEnd ends and fillPaint over the span between them.
 */
package com.minovex.sandbox.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * edgePaint fills the inset ends of each strip and fillPaint the middle span between them.
     */
    protected Paint edgePaint, fillPaint;
    /**
     * Compared only with LinearLayoutManager.VERTICAL; every other value is handled as a
     * horizontal list.
     */
    protected int orientation;
    protected int insetStart;
    protected int insetEnd;
    /**
     * Thickness in pixels of both the drawn strip and the offset reserved after each item.
     */
    protected int dividerSize;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops before the last attached child, so no strip follows it. Example: with 5 children
        // attached, strips are drawn after children 0 to 3.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The strip begins just past the child's bottom margin and adds its rounded
            // translationY, so it moves with the item while the item is translated.
            final int top = child.getBottom() + params.bottomMargin
                    + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSize;

            // Example: left 0, right 1080, insetStart and insetEnd 16: edge rects cover x 0–16 and
            // 1064–1080, and the fill covers 16–1064.
            c.drawRect(left, top, left + insetStart, bottom, edgePaint);
            c.drawRect(right - insetEnd, top, right, bottom, edgePaint);
            c.drawRect(left + insetStart, top, right - insetEnd, bottom, fillPaint);
        }
    }

    /**
     * Horizontal counterpart of drawVertical: each strip spans the padded height and sits just
     * right of a child, with the insets measured from top and bottom.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin
                    + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerSize;

            c.drawRect(left, top, right, top + insetStart, edgePaint);
            c.drawRect(left, bottom - insetEnd, right, bottom, edgePaint);
            c.drawRect(left, top + insetStart, right, bottom - insetEnd, fillPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space is reserved for every view except the adapter's last position; getAdapter()
            // must be non-null when this runs.
            if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) {
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) {
                outRect.set(0, 0, dividerSize, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
