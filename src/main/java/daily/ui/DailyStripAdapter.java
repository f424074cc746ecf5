package daily.ui;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.event.CloseDrawerEvent;
import app.model.StringHolder;

import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;
import com.minovex.sandbox.utils.anal.DailyAnalytics;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;


/**
 * Month picker in the drawer. labels, booleanList and yearAndMonthList run in parallel, with one
 * entry per adapter position.
 */
@Deprecated
public class DailyStripAdapter extends RecyclerView.Adapter {
    private List<String> labels;
    private List<Boolean> booleanList;
    private List<String[]> yearAndMonthList;
    private Context context;

    public DailyStripAdapter(Context context) {
        this.context = context;
        labels = new ArrayList<>();
        booleanList = new ArrayList<>();
        yearAndMonthList = new ArrayList<>();
    }

    private void logDateSelected(String[] thisYearAndMonth) {
        // Year rows hold a one-element array and are skipped.
        if (thisYearAndMonth.length != 2) return;
        String year = thisYearAndMonth[0];
        String month = thisYearAndMonth[1];
        // Pads the month to two digits, so month "7" gives year + "07".
        if (month.length() == 1) {
            month = "0" + month;
        }
        DailyAnalytics.clickMonthChoose(year + month);
    }

    /**
     * A year row is inserted the first time each year label appears, followed by one "year_month"
     * row per month. Months, B-12 give labels A, A_3, A_2, B, B_12. Only the first month
     * row starts selected.
     */
    public void updateData(DailyData data) {
        if (labels != null && labels.size() != 0) {
            labels.clear();
        }
        if (booleanList != null && booleanList.size() != 0) {
            booleanList.clear();
        }
        if (yearAndMonthList != null && yearAndMonthList.size() != 0) {
            yearAndMonthList.clear();
        }
        for (int i = 0; i < data.getContent().size(); i++) {
            if (!labels.contains(data.getContent().get(i).getYearLabel())) {
                labels.add(data.getContent().get(i).getYearLabel());
                booleanList.add(false);
                yearAndMonthList.add(new String[]{data.getContent().get(i).getYearLabel()});
            }
            labels.add(data.getContent().get(i).getYearLabel() + "_" + data.getContent().get(i).getMonthLabel());
            // The label uses getMonthLabel(), but the analytics array uses getMonth().
            yearAndMonthList.add(new String[]{data.getContent().get(i).getYearLabel(), data.getContent().get(i).getMonth()});
            if (i == 0) {
                booleanList.add(true);
            } else {
                booleanList.add(false);
            }
        }
    }

    // 9990: 年份标签，9991: "年_月"标签
    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        if (labels != null) {
            // A label with no "_" is a year row, so year labels must not contain "_".
            if (!labels.get(position).contains("_")) {
                itemType = 9990;
            } else {
                itemType = 9991;
            }
        } else {
            itemType = super.getItemViewType(position);
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MonthViewHolder monthViewHolder = ((MonthViewHolder) holder);

        if (getItemViewType(position) == 9990) {
            monthViewHolder.monthText.setText(labels.get(position));
            monthViewHolder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.window_bg));
            monthViewHolder.monthText.setTextColor(ContextCompat.getColor(context, R.color.textColorGray7));
            // Holders are reused across both row types, so year rows clear any click listener a
            // month row left.
            monthViewHolder.background.setOnClickListener(null);
        } else if (getItemViewType(position) == 9991) {
            // Shows only the part after the first "_".
            monthViewHolder.monthText.setText(labels.get(position).split("_")[1]);
            if (booleanList.get(position)) {
                monthViewHolder.background.setBackgroundColor(ContextCompat.getColor(context, com.ironsource.sdk.mediation.R.color.colorAccent));
                monthViewHolder.monthText.setTextColor(ContextCompat.getColor(context, com.ironsource.sdk.mediation.R.color.white));
            } else {
                monthViewHolder.background.setBackgroundColor(ContextCompat.getColor(context, com.ironsource.sdk.mediation.R.color.white));
                monthViewHolder.monthText.setTextColor(ContextCompat.getColor(context, com.ironsource.sdk.mediation.R.color.black));
            }

            // The captured position stays valid because every click calls notifyDataSetChanged,
            // which rebinds all rows.
            monthViewHolder.background.setOnClickListener(view -> {
                for (int i = 0; i < booleanList.size(); i++) {
                    booleanList.set(i, false);
                }
                booleanList.set(position, true);
                notifyDataSetChanged();
                // The full "year_month" label is what DailyFragment.moveToPosition splits and
                // matches against its header rows.
                EventBus.getDefault().post(new StringHolder(labels.get(position)));
                EventBus.getDefault().post(new CloseDrawerEvent());
                logDateSelected(yearAndMonthList.get(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        if (labels == null) {
            return 0;
        } else {
            return labels.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_daily_slide, parent, false));
    }

    private class MonthViewHolder extends RecyclerView.ViewHolder {
        private TextView monthText;
        private LinearLayout background;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.text_month);
            background = itemView.findViewById(R.id.layout_bg);
        }
    }
}
