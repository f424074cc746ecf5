/*
 * RecyclerView adapter that shows one AchieveCard per AchieveGroup. Each holder gets one
 * page-change callback at creation, stored as the pager's R.id.cb tag, which logs user swipes to
 * analytics. A full bind sets that callback to skip its next selection, because the programmatic
 * jump in bindItem also fires it. A {type, level} payload rebinds a single page of one card
 * without rebinding the whole card.
 */
package com.minovex.sandbox.ui.achievement.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.minovex.sandbox.utils.anal.AchievementAnalytics;

import java.util.ArrayList;
import java.util.List;

import achieve.AchieveCardHolder;
import achieve.AchieveGroup;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchieveListAdapter extends RecyclerView.Adapter<AchieveCardHolder> {
    @NonNull
    private final List<AchieveGroup> items = new ArrayList<>();

    private final AchievePageAdapter.OnPageClickListener listener;

    public AchieveListAdapter(AchievePageAdapter.OnPageClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AchieveCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achieve_list, parent, false);
        AchieveCardHolder holder = new AchieveCardHolder(v);
        attachPageListener(holder);
        return holder;
    }

    /**
     * Finds the holder's callback through the view tag and sets it to ignore the next
     * onPageSelected. If bindItem makes no jump, the flag stays set until the next selection,
     * whatever causes it.
     */
    void markSuppressed(@NonNull final AchieveCardHolder holder) {
        ViewPager2 pager = holder.card.getViewPager();
        PageChangeListener oldListener = (PageChangeListener)pager.getTag(R.id.cb);
        if(oldListener != null) {
            oldListener.skipNext = true;
        }
    }

    /**
     * Called once per holder from onCreateViewHolder, so each pager carries one callback. The new
     * callback starts with skipNext set.
     */
    void attachPageListener(@NonNull final AchieveCardHolder holder) {
        ViewPager2 pager = holder.card.getViewPager();
        PageChangeListener listener = new PageChangeListener(holder);
        pager.registerOnPageChangeCallback(listener);
        pager.setTag(R.id.cb, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull AchieveCardHolder holder, int position) {
        // this is for reused view
        markSuppressed(holder);

        AchieveGroup item = items.get(position);

        holder.card.bindItem(item);
        // Needed on every bind, since bindItem replaced the card's page adapter along with its
        // listener.
        holder.card.setOnPagerClickListener(listener);
    }

    /**
     * Linear search that returns the first group with the given type, or -1 when there is none.
     */
    public int findPosition(int sourceType) {
        for(int i = 0; i < items.size(); i++) {
            AchieveGroup g = items.get(i);
            if(g.type == sourceType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 外部需要更新一个指定的level
     */
    public void notifyLevelChanged(int sourceType, int level) {
        int position = findPosition(sourceType);
        int[] payload = {sourceType, level};
        notifyItemChanged(position, payload);
    }


    @Override
    public void onBindViewHolder(@NonNull AchieveCardHolder holder, int position, @NonNull List<Object> payloads) {
        // bindPosition is stored here for both paths, because the two-argument bind does not set
        // it. PageChangeListener reads it to find its group.
        holder.bindPosition = position;
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is examined.
            Object payload = payloads.get(0);
            if(payload instanceof int[]) {
                int[] list = (int[]) payload;
                int sourceType = list[0];
                int level = list[1];
                AchieveGroup g = items.get(position);
                // If the row at this position no longer holds that type, the code falls back to a
                // full bind.
                if(g.type == sourceType) {
                    holder.card.refreshItem(level);
                    return;
                }
            }
            onBindViewHolder(holder, position);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the list into the adapter's own list. It does not notify observers, so a notify call
     * is needed afterwards for the list to redraw.
     */
    public void setItems(List<AchieveGroup> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    private class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        boolean skipNext = true;
        AchieveCardHolder holder;

        PageChangeListener(AchieveCardHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPageSelected(int position) {
            // When the page auto jumps when onBindViewHolder is running, this pageListener got called and onPageSelected invoked
            // but this action was not triggered by users manually.
            // So add a flag skipNext to skip it.
            if(skipNext) {
                skipNext = false;
                return;
            }

            // The group comes from the holder's last bound position. The logged value is the page
            // index within that card.
            AchieveGroup item = items.get(holder.bindPosition);
            AchievementAnalytics.slideAchievement(item.type, position);
        }
    }
}
