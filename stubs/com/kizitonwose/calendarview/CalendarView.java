// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview, not served): a
// RecyclerView of month pages, each made of week rows of seven day cells inflated from the
// dayViewResource and bound through the DayBinder the app gives it. Days before and after the
// month fill the first and last rows (owners PREVIOUS_MONTH and NEXT_MONTH). The app attributes
// cv_dayViewResource, cv_orientation (0 horizontal, 1 vertical) and cv_scrollMode (0 continuous,
// 1 paged) are read when the app declares them.
package com.kizitonwose.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.util.DaySize;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthScrollListener;
import com.kizitonwose.calendarview.ui.ViewContainer;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends RecyclerView {

    /**
     * Fixed at 6 in this stub; in kizitonwose's CalendarView the row limit comes from
     * cv_maxRowCount, which defaults to 6.
     */
    private static final int MAX_ROWS = 6;

    private final List<CalendarMonth> months = new ArrayList<>();
    private final MonthAdapter adapter = new MonthAdapter();
    private int dayViewResource;
    private final boolean horizontal;
    private final boolean paged;
    private DayBinder<ViewContainer> dayBinder;
    private MonthScrollListener monthScrollListener;
    private DaySize daySize;
    private CalendarMonth visibleMonth;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dayViewResource = readAttr(context, attrs, "cv_dayViewResource", true, 0);
        horizontal = readAttr(context, attrs, "cv_orientation", false, 1) == 0;
        paged = readAttr(context, attrs, "cv_scrollMode", false, 0) == 1;
        setClipToPadding(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyMonthScrollListenerIfNeeded();
                }
            }
        });
    }

    private static int readAttr(Context context, AttributeSet attrs, String name, boolean reference,
            int fallback) {
        int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attrId == 0) {
            return fallback;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            return reference ? a.getResourceId(0, fallback) : a.getInt(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public void setDayViewResource(int dayViewResource) {
        this.dayViewResource = dayViewResource;
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void setDayBinder(DayBinder<? extends ViewContainer> dayBinder) {
        this.dayBinder = (DayBinder<ViewContainer>) dayBinder;
        adapter.notifyDataSetChanged();
    }

    public void setDaySize(DaySize daySize) {
        this.daySize = daySize;
        adapter.notifyDataSetChanged();
    }

    public void setMonthScrollListener(MonthScrollListener monthScrollListener) {
        this.monthScrollListener = monthScrollListener;
    }

    /** Shows the months from startMonth to endMonth, weeks starting on firstDayOfWeek. */
    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        if (endMonth.isBefore(startMonth)) {
            throw new IllegalArgumentException("endMonth " + endMonth + " is before startMonth " + startMonth);
        }
        months.clear();
        for (YearMonth month = startMonth; !month.isAfter(endMonth); month = month.plusMonths(1)) {
            months.add(buildMonth(month, firstDayOfWeek));
        }
        visibleMonth = null;
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext(),
                    horizontal ? HORIZONTAL : VERTICAL, false));
            if (paged) {
                new PagerSnapHelper().attachToRecyclerView(this);
            }
        }
        if (getAdapter() != adapter) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        post(this::notifyMonthScrollListenerIfNeeded);
    }

    private static CalendarMonth buildMonth(YearMonth yearMonth, DayOfWeek firstDayOfWeek) {
        LocalDate first = yearMonth.atDay(1);
        LocalDate last = yearMonth.atEndOfMonth();
        // In-dates always fill the first row and out-dates only the last row here, as
        // kizitonwose's default styles ALL_MONTHS and END_OF_ROW do; the library lets
        // cv_inDateStyle and cv_outDateStyle change this.
        int daysBefore = (first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
        int daysAfter = (firstDayOfWeek.minus(1).getValue() - last.getDayOfWeek().getValue() + 7) % 7;
        List<List<CalendarDay>> weeks = new ArrayList<>();
        List<CalendarDay> week = null;
        for (LocalDate date = first.minusDays(daysBefore); !date.isAfter(last.plusDays(daysAfter));
                date = date.plusDays(1)) {
            if (week == null || week.size() == 7) {
                week = new ArrayList<>(7);
                weeks.add(week);
            }
            DayOwner owner = date.isBefore(first) ? DayOwner.PREVIOUS_MONTH
                    : date.isAfter(last) ? DayOwner.NEXT_MONTH : DayOwner.THIS_MONTH;
            week.add(new CalendarDay(date, owner));
        }
        return new CalendarMonth(yearMonth, weeks);
    }

    private int monthPosition(YearMonth yearMonth) {
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).getYearMonth().equals(yearMonth)) {
                return i;
            }
        }
        return -1;
    }

    private int dayPosition(CalendarDay day) {
        YearMonth own = YearMonth.of(day.getDate().getYear(), day.getDate().getMonthValue());
        if (day.getOwner() == DayOwner.PREVIOUS_MONTH) {
            own = own.plusMonths(1);
        } else if (day.getOwner() == DayOwner.NEXT_MONTH) {
            own = own.minusMonths(1);
        }
        return monthPosition(own);
    }

    /** Rebinds every day of every month. */
    public void notifyCalendarChanged() {
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /** Rebinds the cell of date in its own month. */
    public void notifyDateChanged(LocalDate date) {
        notifyDateChanged(date, DayOwner.THIS_MONTH);
    }

    public void notifyDateChanged(LocalDate date, DayOwner owner) {
        CalendarDay day = new CalendarDay(date, owner);
        int position = dayPosition(day);
        if (position >= 0) {
            adapter.notifyItemChanged(position, day);
        }
    }

    public void scrollToMonth(YearMonth month) {
        int position = monthPosition(month);
        if (position < 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        post(this::notifyMonthScrollListenerIfNeeded);
    }

    /**
     * This stub only brings the day's month to the start; in continuous scroll mode kizitonwose's
     * scrollToDate also offsets the scroll so that the day's own cell reaches the start.
     */
    public void scrollToDate(LocalDate date, DayOwner owner) {
        int position = dayPosition(new CalendarDay(date, owner));
        if (position >= 0) {
            scrollToMonth(months.get(position).getYearMonth());
        }
    }

    private void notifyMonthScrollListenerIfNeeded() {
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || months.isEmpty()) {
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        int position = linear.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) {
            position = linear.findFirstVisibleItemPosition();
        }
        if (position == NO_POSITION || position >= months.size()) {
            return;
        }
        CalendarMonth month = months.get(position);
        if (!month.equals(visibleMonth)) {
            visibleMonth = month;
            // Months can have a different number of weeks: a wrap_content calendar fits the new one.
            requestLayout();
            if (monthScrollListener != null) {
                monthScrollListener.onMonthScrolled(month);
            }
        }
    }

    private static final class MonthHolder extends ViewHolder {
        final List<LinearLayout> rows = new ArrayList<>();
        final List<ViewContainer> containers = new ArrayList<>();
        final List<CalendarDay> days = new ArrayList<>();

        MonthHolder(View itemView) {
            super(itemView);
        }
    }

    private final class MonthAdapter extends Adapter<MonthHolder> {

        @Override
        public int getItemCount() {
            return months.size();
        }

        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (dayViewResource == 0) {
                throw new IllegalStateException("dayViewResource is not set.");
            }
            if (dayBinder == null) {
                throw new IllegalStateException("dayBinder is not set.");
            }
            Context context = parent.getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            monthView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            MonthHolder holder = new MonthHolder(monthView);
            int width;
            int height;
            if (daySize != null) {
                width = daySize.getWidth();
                height = daySize.getHeight();
            } else {
                width = Math.max(1, (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / 7);
                height = width;
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int r = 0; r < MAX_ROWS; r++) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                for (int c = 0; c < 7; c++) {
                    View dayView = inflater.inflate(dayViewResource, row, false);
                    row.addView(dayView, new LinearLayout.LayoutParams(width, height));
                    holder.containers.add(dayBinder.create(dayView));
                    holder.days.add(null);
                }
                monthView.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.rows.add(row);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            List<List<CalendarDay>> weeks = months.get(position).getWeekDays();
            for (int r = 0; r < MAX_ROWS; r++) {
                boolean used = r < weeks.size();
                holder.rows.get(r).setVisibility(used ? View.VISIBLE : View.GONE);
                for (int c = 0; c < 7; c++) {
                    CalendarDay day = used ? weeks.get(r).get(c) : null;
                    holder.days.set(r * 7 + c, day);
                    if (day != null) {
                        dayBinder.bind(holder.containers.get(r * 7 + c), day);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            for (Object payload : payloads) {
                for (int i = 0; i < holder.days.size(); i++) {
                    if (payload.equals(holder.days.get(i))) {
                        dayBinder.bind(holder.containers.get(i), holder.days.get(i));
                    }
                }
            }
        }
    }
}
