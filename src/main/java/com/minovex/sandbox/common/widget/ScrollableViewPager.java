/*
 * ViewPager whose swipe paging can be switched off and whose programmatic page changes can skip
 * the scroll animation. With paging disabled it neither intercepts nor consumes touches, which
 * leaves them to its children. Exceptions thrown by the base intercept logic are swallowed and
 * treated as not intercepting.
 */
package com.minovex.sandbox.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean disableAnim;

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pagingEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (disableAnim) {
            // Calls the two-argument overload, which is not overridden here, so this does not
            // recurse.
            setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setDisableAnim(boolean disable) {
        disableAnim = disable;
    }
}
