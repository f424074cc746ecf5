/*
 * Feeds the drawer's month list. setData flattens DailyData into three parallel lists so that each
 * year label gets one header row the first time it appears, followed by month rows, with the first
 * month selected. Tapping a month row moves the selection, posts a MonthSwitchEvent with the row's
 * label and a CloseDrawerEvent, and logs the row's month key. A row's type comes from its label,
 * and headers are the labels without an underscore.
 */
package com.minovex.sandbox.ui.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.analytics.Analytics;
import com.minovex.sandbox.common.event.CloseDrawerEvent;
import com.minovex.sandbox.common.event.MonthSwitchEvent;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DailySlideAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * All three lists share one index per row. monthKeys uses getMonth, while labels use
     * getMonthLabel.
     */
    private List<String> monthKeys;
    private List<String> labels;
    private List<Boolean> selectedFlags;

    public DailySlideAdapter(Context context) {
        this.context = context;
        labels = new ArrayList<>();
        selectedFlags = new ArrayList<>();
        monthKeys = new ArrayList<>();
    }

    public void setData(DailyData data) {
        // Clearing keeps the three lists aligned when setData runs again on a reload.
        if(labels != null && labels.size() != 0) {
            labels.clear();
        }

        if(selectedFlags != null && selectedFlags.size() != 0) {
            selectedFlags.clear();
        }

        if(monthKeys != null && monthKeys.size() != 0) {
            monthKeys.clear();
        }

        // Example: months (Y1,A), (Y1,B), (Y2,C) give labels [Y1, Y1_A, Y1_B, Y2, Y2_C] and flags
        // [false, true, false, false, false].
        for(int i = 0; i < data.getContent().size(); ++i) {
            if(!labels.contains(data.getContent().get(i).getYearLabel())) {
                labels.add(data.getContent().get(i).getYearLabel());
                selectedFlags.add(false);
                monthKeys.add(data.getContent().get(i).getYearLabel());
            }

            labels.add(data.getContent().get(i).getYearLabel() + "_" + data.getContent().get(i).getMonthLabel());
            monthKeys.add(data.getContent().get(i).getYearLabel() + "_" + data.getContent().get(i).getMonth());
            // Only content index 0, the first month, starts out selected. Header rows are always
            // false.
            if(i == 0) {
                selectedFlags.add( true);
            } else {
                selectedFlags.add(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_daily_slide, viewGroup, false);
        return new SlideViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SlideViewHolder holder = (SlideViewHolder) viewHolder;

        int type = getItemViewType(position);
        if(type == 9990) {
            holder.monthText.setText(labels.get(position));
            holder.monthBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.window_bg));
            holder.monthText.setTextColor(ContextCompat.getColor(context, R.color.textColorGray7));
            // Holders are recycled, so a header may reuse a holder that still carries a month
            // row's click listener.
            holder.monthBackground.setOnClickListener(null);
        } else if(type == 9991) {
            // Shows only the month part after the underscore.
            holder.monthText.setText(labels.get(position).split("_")[1]);
            boolean selected = selectedFlags.get(position);
            if(selected) {
                holder.monthBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.monthText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.monthBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.monthText.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            // The position is captured at bind time; notifyDataSetChanged in selectMonth rebinds
            // every row, so the captured positions are refreshed.
            holder.monthBackground.setOnClickListener((view) -> { selectMonth(position, view);});
        }
    }

    /**
     * Keeps exactly one flag true, redraws all rows so the old highlight clears, then notifies the
     * fragment.
     */
    private void selectMonth(int position, View view) {
        for(int i = 0; i < selectedFlags.size(); ++i) {
            selectedFlags.set(i, false);
        }

        selectedFlags.set(position, true);
        notifyDataSetChanged();

        //发送切换月份的事件
        EventBus.getDefault().post(new MonthSwitchEvent(labels.get(position)));
        // The posted label has the "yearLabel_monthLabel" form that DailyFragment.moveToPosition
        // splits; the drawer is then closed.
        EventBus.getDefault().post(new CloseDrawerEvent());
        // The log uses the monthKeys entry, which carries getMonth in place of the month label.
        Analytics.logEvent(Analytics.CATEGORY_DAILY, "month_switch", monthKeys.get(position));
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(labels != null) {
            String label = labels.get(position);
            // Year headers are added without an underscore and month rows always contain one, so
            // the underscore alone decides the type.
            if(!label.contains("_")) {
                return 9990;
            }
            else
                return 9991;
        }
        return super.getItemViewType(position);
    }

    private class SlideViewHolder extends RecyclerView.ViewHolder {

        private TextView monthText;
        private LinearLayout monthBackground;

        public SlideViewHolder(@NonNull View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.text_month);
            monthBackground = itemView.findViewById(R.id.layout_bg);
        }
    }
}
