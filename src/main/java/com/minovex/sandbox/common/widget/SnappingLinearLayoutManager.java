/*
 * LinearLayoutManager whose smooth scrolls end with the target item aligned to the start of the
 * list on the vertical axis. smoothScrollToPosition builds a fresh SnapScroller for each call. The
 * scroller asks the enclosing manager for the direction toward the target position.
 */
package com.minovex.sandbox.common.widget;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager {
    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private class SnapScroller extends LinearSmoothScroller {
        public SnapScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Snapping to start applies only to vertical scrolling; horizontal scrolling keeps the
            // base preference.
            return SNAP_TO_START;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        SnapScroller snapScroller = new SnapScroller(recyclerView.getContext());
        snapScroller.setTargetPosition(position);
        startSmoothScroll(snapScroller);
    }
}
