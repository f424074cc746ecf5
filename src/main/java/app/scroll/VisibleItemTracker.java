/*
 * Reports completely visible list rows, calling onItemVisible for each after every 150 px or more
 * of net vertical scroll, or whenever checkVisibleItems is called directly. Both checks cast the
 * layout manager to LinearLayoutManager and count only fully visible positions.
 */
package app.scroll;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class VisibleItemTracker extends RecyclerView.OnScrollListener {
    protected int threshold = 150;
    private int scrolledDistance;

    private RecyclerView recyclerView;

    public VisibleItemTracker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract void onItemVisible(View view, int position);

    public boolean isItemVisible(int position) {
        if (recyclerView != null) {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Partly visible rows count as not visible; an empty or unlaid-out list gives
            // NO_POSITION and false.
            return firstVisibleItemPosition != RecyclerView.NO_POSITION
                    && lastVisibleItemPosition != RecyclerView.NO_POSITION
                    && position >= firstVisibleItemPosition
                    && position <= lastVisibleItemPosition;
        }

        return false;
    }

    public void checkVisibleItems() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

            if (firstVisibleItemPosition != RecyclerView.NO_POSITION
                    && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                // Every fully visible position is reported on each check, including ones reported
                // before.
                for (int position = firstVisibleItemPosition; position <= lastVisibleItemPosition; position++) {
                    onItemVisible(layoutManager.findViewByPosition(position), position);
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dy is signed, so scrolling back cancels out: 100 then 60 reaches 160 and triggers a
        // check, while 100 then −60 leaves 40 and does not. Horizontal scrolling never counts.
        scrolledDistance += dy;
        if (Math.abs(scrolledDistance) >= threshold) {
            scrolledDistance = 0;
            checkVisibleItems();
        }
    }
}
