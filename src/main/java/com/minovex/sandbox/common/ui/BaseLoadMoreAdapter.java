/*
 * Adapter base that can show a single footer row, inflated from item_foot_view, at the last
 * position. hasMore decides the footer: with it getItemCount is 1 and that row gets footViewType,
 * otherwise the count is 0. Subclasses that add item rows override the count, view types and
 * holder creation, because here any type other than footViewType gets a null holder.
 * onFootViewCreated runs once for each footer holder made, so subclasses can set up the footer
 * view.
 */
package com.minovex.sandbox.common.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class BaseLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final int footViewType = 9990;

    private boolean hasFooter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == footViewType) {
            View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot_view, parent, false);
            viewHolder = new FootViewHolder(footView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == footViewType) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        // The footer is always the last position, e.g. a count of 11 gives position 10 the footer
        // type.
        if (hasMore() && position == getItemCount() - 1) {
            viewType = footViewType;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return hasMore() ? 1 : 0;
    }

    public boolean hasMore() {
        return hasFooter;
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View view) {
            super(view);
            // Runs from the holder constructor, so the hook sees the view before any bind.
            onFootViewCreated(view);
        }
    }

    protected void onFootViewCreated(View view) {

    }
}
