/*
 * Shows a list of medals in a RecyclerView, each item drawn by a MedalItemView, and passes the
 * tapped medal to a registered listener. addItems appends to the backing list and triggers a full
 * refresh. onCreateViewHolder wraps a new MedalItemView in a holder, and onBindViewHolder fills it
 * and wires its click to onItemClicked.
 */
package app.medal;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.daily.MedalItem;

import com.minovex.sandbox.ui.daily.v2.adapter.MedalItemView;

import java.util.ArrayList;
import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalViewHolder> {

    private OnItemClickListener listener;
    List<MedalItem> items = new ArrayList<>();

    /**
     * Taps are ignored while no listener is set, and the inner view's drawing cache is built only
     * when a listener exists. The item is looked up by the position captured at bind time.
     */
    private void onItemClicked(MedalViewHolder viewHolder, int position, View v) {
        if (listener != null) {
            viewHolder.medalView.medalView.buildDrawingCache();

            listener.onItemClick(items.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MedalViewHolder viewHolder, int position) {
        viewHolder.medalView.setData(items.get(position));
        // The click listener is replaced on every bind, so a recycled view reports the item it was
        // last bound to.
        viewHolder.medalView.setOnClickListener(v -> onItemClicked(viewHolder, position, v));
    }

    /**
     * Items are appended, never replaced. notifyDataSetChanged redraws all rows, not just the new
     * ones.
     */
    public void addItems(List<MedalItem> itemList) {
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MedalViewHolder(new MedalItemView(parent.getContext()));
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MedalViewHolder extends RecyclerView.ViewHolder {

        MedalItemView medalView;

        public MedalViewHolder(@NonNull View itemView) {
            super(itemView);

            // The cast requires every item view passed in to be a MedalItemView, which
            // onCreateViewHolder guarantees here.
            medalView = (MedalItemView) itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MedalItem item);
    }
}
