/*
 * RecyclerView with the overscroll glow turned off and vertical flings slowed to 60 percent of
 * their velocity, so 5000 px/s becomes 3000. Horizontal fling velocity passes through unchanged.
 */
package com.minovex.sandbox.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SandboxRecyclerView extends RecyclerView {
    public SandboxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(velocityX, (int) (velocityY * 0.6f));
    }
}
