/*
 * RecyclerView adapter whose only item is an optional footer at the last position, with view type
 * 9990; other positions get type -1. Subclasses that add items must override getItemCount,
 * onCreateViewHolder and onBindViewHolder, since the base returns null for any other view type.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final int footerType = 9990;
    private boolean footerVisible;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case footerType:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                break;
        }
    }

    public boolean isFooterShown() {
        return footerVisible;
    }

    protected void onFooterCreated(View footerView) {
    }

    @Override
    public int getItemCount() {
        // footerVisible has no setter here, so this is 0 unless a subclass overrides
        // isFooterShown.
        return isFooterShown() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterShown() && position == getItemCount() - 1) {
            return footerType;
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case footerType:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot_view, parent, false));
        }
        return null;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            // The hook runs when the holder is created, not on each bind, so one-time footer setup
            // belongs there.
            onFooterCreated(itemView);
        }
    }
}
