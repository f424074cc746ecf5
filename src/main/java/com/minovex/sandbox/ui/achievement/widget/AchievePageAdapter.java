/*
 * Pager adapter with one page per level of an achievement group. Each page holder is bound with
 * the group type, its level and the highlight level, and a page click reports the type and
 * level.level to the OnPageClickListener. Neither setter notifies observers, so they are called
 * before the adapter is attached to a pager, as AchieveCard.bindItem does.
 */
package com.minovex.sandbox.ui.achievement.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.utils.base.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import achieve.AchievePageHolder;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchievePageAdapter extends RecyclerView.Adapter<AchievePageHolder> {
    private final int achieveType;
    private List<AchieveLevelBean> levels;
    private AchievePageAdapter.OnPageClickListener clickListener;
    private int highlightLevel;
    public AchievePageAdapter(int achieveType) {
        this.achieveType = achieveType;
        levels = new ArrayList<>();
    }

    @NonNull
    @Override
    public AchievePageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The tablet or phone page layout is chosen for each holder as it is created.
        View view = LayoutInflater.from(parent.getContext()).inflate(ContextUtils.isTablet(parent.getContext()) ? R.layout.item_achieve_page_tablet : R.layout.item_achieve_page, parent, false);
        return new AchievePageHolder(view);
    }

    /**
     * Does nothing without a listener. It reports level.level, not the adapter position.
     */
    private void onItemClick(AchieveLevelBean level, View v) {
        if(clickListener != null) {
            clickListener.onLevelClick(achieveType, level.level);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AchievePageHolder holder, int position) {
        AchieveLevelBean level = levels.get(position);
        holder.bind(achieveType, level, highlightLevel);
        // The lambda captures the level bound at this position. A rebind replaces it, so a
        // recycled page reports its new level.
        holder.itemView.setOnClickListener(v -> onItemClick(level, v));
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    /**
     * A null array leaves the pager empty. The element references are copied into the list, so
     * later writes to the array's slots do not show here.
     */
    public void setLevels(AchieveLevelBean[] levels) {
        this.levels.clear();
        if(levels != null) {
            this.levels.addAll(Arrays.asList(levels));
        }
    }

    public void setClickListener(OnPageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The new value affects only pages bound after this call.
     */
    public void setHighlightLevel(int highlightLevel) {
        this.highlightLevel = highlightLevel;
    }

    public interface OnPageClickListener {
        void onLevelClick(int type, int level);
    }
}
