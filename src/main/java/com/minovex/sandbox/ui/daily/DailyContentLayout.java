/*
 * A vertical container that lays out its first child, a RecyclerView, to fill it and acts as a
 * nested-scroll parent for that list. When the list cannot scroll further toward its top and the
 * drag keeps going that way, the container takes the delta, scrolls itself into negative offsets,
 * and a Scroller carries it on to -scrollRange. A drag back while offset pulls it back toward 0.
 * computeScroll steps the Scroller one frame at a time.
 */
package com.minovex.sandbox.ui.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.EventLogger;

@Deprecated
public class DailyContentLayout extends LinearLayout implements NestedScrollingParent2 {

    /**
     * The first child is cached and children are measured only on the first measure pass; later
     * passes reuse that result.
     */
    private boolean measured;
    private int scrollRange;
    private Scroller scroller;
    private RecyclerView recyclerView;
    private Context context;
    private boolean nestedScrollEnabled = true;
    public int bottomShowHeight;

    public DailyContentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        scroller = new Scroller(context);
        bottomShowHeight = 20;
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, jumps to its current y and requests another frame. The
        // loop ends when the Scroller reports it is finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            recyclerView = (RecyclerView) getChildAt(0);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            measured = true;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is laid out. It spans the full width, from the top down to this
        // view's height.
        recyclerView.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts nested scrolls on any axis while enabled; setNestedScroll(false) turns the pull
        // behavior off.
        return nestedScrollEnabled;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {

    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        try {
            // Example with scrollRange 300: if scrollY is -50 and dy is -20 with the list at its
            // top, hiddenTop holds. scrollBy moves to -70, then the Scroller runs from -70 to
            // -300, a delta of -230.
            boolean hiddenTop = dy < 0 && getScrollY() > -scrollRange && !ViewCompat.canScrollVertically(target, -1);
            boolean showTop = dy > 0 && getScrollY() < 0;
            if (hiddenTop || showTop) {
                scrollBy(0, dy);
                // Reporting the whole vertical delta as consumed keeps the list itself from moving
                // for this step.
                consumed[1] = dy;

                if (dy > 0) {
                    // Animates from the current offset back to 0, since the delta is -scrollY.
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY());
                } else {
                    EventLogger.logEventWithParams("src_daily", "action", "next_pic_show");
                    scroller.startScroll(0, getScrollY(), 0, -scrollRange - getScrollY());
                }
            }
        }
        catch (Exception e) {
            // Any exception during the pre-scroll is printed and ignored, leaving the delta
            // unconsumed if it came before the assignment.
            e.printStackTrace();
        }



    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings get the default handling; only drags are intercepted.
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    public int getBottomShowHeight() {
        return bottomShowHeight;
    }

    public void setNestedScroll(boolean b) {
        nestedScrollEnabled = b;
    }
}
