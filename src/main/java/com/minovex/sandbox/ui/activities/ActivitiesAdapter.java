/*
 * Shows activity entries with image, texts and date, followed by any rows the base adapter adds,
 * and opens an entry's target when its row is tapped. Activity rows use view type 9990 and take
 * positions 0 up to items.size()-1, so a position is also an index into items. Other view types
 * are created and bound by the base class. setItems only swaps the list reference, so callers
 * notify the adapter themselves, as ActivitiesFragment does.
 */
package com.minovex.sandbox.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.base.analytics.Analytics;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ui.BaseLoadMoreAdapter;
import com.minovex.sandbox.model.activities.ActivitiesItem;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesAdapter extends BaseLoadMoreAdapter implements View.OnClickListener {
    /**
     * Replaced by setItems and may become null, which makes getItemCount report 0.
     */
    private List<ActivitiesItem> items = new ArrayList<>();

    private ColorDrawable placeholderDrawable;

    public ActivitiesAdapter() {
        placeholderDrawable = new ColorDrawable(Color.parseColor("#D8D8D8"));
    }

    public void setItems(List<ActivitiesItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Any negative type from the base class becomes 9990, the activity row type; non-negative
        // types pass through for the base class to handle.
        return type < 0 ? 9990 : type;
    }

    @Override
    public int getItemCount() {
        // Example: 5 activities plus 1 base row give 6; a null list gives 0 whatever the base
        // class counts.
        return items == null ? 0 : items.size() + super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 9990) {
            return new ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activities, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType != 9990) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // The position is used directly as the list index, so activity rows must occupy the first
        // positions.
        ActivitiesItem item = items.get(position);
        ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
        viewHolder.title.setText(item.getTitle());
        viewHolder.subTitle.setText(item.getDescription());
        viewHolder.button.setText(item.getButtonText());
        viewHolder.time.setText(item.getDateStr());
        // onClick reads this tag back to find the item; the adapter itself is the one listener for
        // every row.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);
        Glide.with(viewHolder.itemView.getContext())
                .load(item.getFigure())
                .placeholder(placeholderDrawable)
                .into(viewHolder.image);
        // Both branches set visibility because holders are recycled; the top icon shows only for
        // the fixed-id entry and only at position 0.
        if (position == 0 && "5ca5f511f5ca08000193dcac".equals(item.getId())) {
            viewHolder.topIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        Activity context = FragmentUtils.getActivity(v);
        ActivitiesItem item = items.get(position);
        // Once this flag is stored, ActivitiesFragment stops moving this entry to the front on
        // later loads.
        if ("5ca5f511f5ca08000193dcac".equals(item.getId())) {
            PrefsUtil.putBoolean("key_activities_like_us_click", true);
        }

        // If starting this intent throws, for example when nothing can handle it, a plain
        // ACTION_VIEW on the link is tried, and a second failure is only printed.
        Intent intent = ColoringRestrictionChecker.createIntent(context, item.getAndroidUrl(), item.getLink());
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // 跳转浏览器
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        // intent holds the last one tried, so this logs "app" when its data URI starts with "fb"
        // and "browser" otherwise.
        bundle.putString("open_way", intent.getData().toString().startsWith("fb") ? "app" : "browser");
        bundle.putString("url", item.getLink());
        Analytics.logEvent(Analytics.PAGE_ACTIVITY, "activity_click", item.getId(), bundle);
    }

    private class ActivityViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView subTitle;
        private Button button;
        private TextView time;
        private ImageView topIcon;


        public ActivityViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            button = itemView.findViewById(R.id.btn);
            time = itemView.findViewById(R.id.time);
            topIcon = itemView.findViewById(R.id.img_top_icon);

        }
    }
}
