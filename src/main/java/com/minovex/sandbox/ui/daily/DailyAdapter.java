/*
 * Adapter for a daily picture list built on the pixel list adapter: it adds a month header row for
 * each DailyMonthData item and a special first row for the current daily picture, and passes every
 * other row to the base class. The first row is shown locked or unlocked by comparing the stored
 * "key_daily_time" with the picture's day. Clicking position 0 stores that day, unlocks the row
 * and posts EnabledHolder(true) a second later. The first-row holder is cached in firstHolder, and
 * onClick reads it, so the row must have been created and bound first. setData must run before
 * that row binds, because bindDailyItem reads monthData.
 */
package com.minovex.sandbox.ui.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.ListItem;
import app.core2.ResourceUtils;
import app.gallery.PixelListAdapter;
import app.model.EnabledHolder;
import app.model.FlagHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.daily.DailyMonthData;
import com.minovex.sandbox.utils.anal.DailyAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.Calendar;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dates.DateUtils2;

import org.greenrobot.eventbus.EventBus;

import sandbox.pixel.number.coloring.book.page.art.free.R;

@Deprecated
public class DailyAdapter extends PixelListAdapter {
    /**
     * Extra view-type keys returned by getItemViewType. onCreateViewHolder and onBindViewHolder
     * switch on them before delegating, so a base type with the same value would be routed here
     * instead.
     */
    private static final int MONTH = 9990;
    private static final int DailyFirstHolder = 9991;
    /**
     * The single holder for the first row, reused for every create call of that type and read by
     * onClick to find the current picture.
     */
    private DailyFirstViewHolder firstHolder;
    private DailyMonthData monthData;
    private Runnable attachCallback;

    public DailyAdapter(Context context, Runnable attachCallback) {
        super("daily_list");
        this.attachCallback = attachCallback;
    }

    /**
     * Keeps the month data alongside the list, because bindDailyItem takes the month part of its
     * year-month to build the day label.
     */
    public void setData(List<? extends ListItem> list, DailyMonthData monthData) {
        super.setData(list);
        this.monthData = monthData;
    }

    @Override
    protected boolean isGridMode() {
        return false;
    }

    public void setSelectable(boolean isSelectable) {
    }

    @Override
    public int getItemViewType(int position) {
        // Negative base types are checked for month headers. A base type of 9980 is promoted to
        // the first-row type only at position 0, so later rows of that base type keep their normal
        // binding.
        int type = super.getItemViewType(position);
        if (type < 0) {
            Object listItem = displayList.get(position);
            if (listItem instanceof DailyMonthData) {
                return MONTH;
            }
        } else if (type == 9980 && position == 0) {
            return DailyFirstHolder;
        }
        return type;
    }

    @Override
    protected void bindSquareImage(ImageHolder holder, int position) {
        // The base binding runs first, then the image is replaced by a gif. The gif skips the disk
        // cache, so it is reloaded from resources on each bind.
        super.bindSquareImage(holder, position);
        getImageLoader()
                .asGif()
                .load(R.drawable.gif_big_why)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case DailyFirstHolder:
                bindDailyItem(holder, position);
                break;
            case MONTH:
                DailyMonthViewHolder monthViewHolder = (DailyMonthViewHolder) holder;
                DailyMonthData monthData = (DailyMonthData) displayList.get(position);
                // The month data is put on the row view as its tag, so it can be read back from
                // the view later.
                monthViewHolder.itemView.setTag(monthData);
                monthViewHolder.titleText.setText(monthData.getMonthLabel());
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Expects the clicked view to carry its adapter position under R.id.position; only
        // position 0 unlocks the daily picture.
        if ((int) v.getTag(R.id.position) == 0) {
            DailyAnalytics.clickPic(true);
            PixelImage pixelImage = (PixelImage) firstHolder.itemView.getTag(R.id.pixel_image);
            // The day is multiplied by 1000 on write, and bindDailyItem divides by 1000 on read. A
            // day value of 1700000000 is stored as 1700000000000 and compared again as 1700000000.
            PreferenceUtils.putLong2("key_daily_time", pixelImage.getDay() * 1000L);
            firstHolder.updateState(true, pixelImage.isFullFill(), pixelImage);
            // EnabledHolder(true) is posted one second after the click rather than at once.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {

                    EventBus.getDefault().post(new EnabledHolder(true));
                }
            }, 1000);
        } else {
            DailyAnalytics.clickPic(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindDailyItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof DailyFirstViewHolder)) return;
        DailyFirstViewHolder dailyHolder = (DailyFirstViewHolder) holder;
        // firstHolder is replaced by whichever holder is bound here, so onClick reads the tag of
        // the most recently bound first row.
        firstHolder = dailyHolder;
        PixelImage pixelImage = (PixelImage) displayList.get(position);
        dailyHolder.cornerText.setText(pixelImage.getStringDay());
        // Unlocked when the stored time falls on the same day as the picture: the real picture is
        // bound and its box is hidden. Otherwise the box is shown and the gif placeholder from
        // bindSquareImage is bound. With nothing stored, the default 0 is compared.
        if (DateUtils2.isSameDay(PreferenceUtils.getLong2("key_daily_time", 0) / 1000, pixelImage.getDay())) {
            pixelImage.setDailyShowBox(false);
            dailyHolder.updateState(true, pixelImage.isFullFill(), pixelImage);
            bindImageItem(dailyHolder, position);
        } else {
            pixelImage.setDailyShowBox(true);
            dailyHolder.updateState(false, pixelImage.isFullFill(), pixelImage);
            bindSquareImage(dailyHolder, position);
        }
        String yearMonth = monthData.getYearMonth();
        // The part of the year-month after its first underscore selects the string resource
        // "daily_monthday_<part>", filled with the day text. A value "a_b" picks daily_monthday_b.
        String monthDay = ResourceUtils.getFormattedStringByName(App.application.getResources(), App.getAppPackageName(), "daily_monthday_" + yearMonth.split("_")[1], pixelImage.getStringDay());
        dailyHolder.dayText.setText(monthDay);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case MONTH:
                View monthView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_month, parent, false);
                return new DailyMonthViewHolder(monthView);
            case DailyFirstHolder:
                // The first-row holder is inflated only once and then returned again for later
                // requests. Marking it non-recyclable keeps RecyclerView from putting it in the
                // recycle pool.
                if (firstHolder == null) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_first_new2, parent, false);
                    firstHolder = new DailyFirstViewHolder(view);
                    firstHolder.setIsRecyclable(false);

                }
                return firstHolder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    protected static class DailyFirstViewHolder extends ImageHolder {
        private TextView button;
        private TextView dayText;
        private CountDownTextView tomorrowCountDown;
        private TextView cornerText;
        private boolean isUnlocked;

        public DailyFirstViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.tv_title_btn);
            tomorrowCountDown = view.findViewById(R.id.tv_tomorrow);
            cornerText = view.findViewById(R.id.tv_title_corner);
            tomorrowCountDown.setOnFinishTimeListener(DailyFirstViewHolder::onCountDownFinish);
            dayText = view.findViewById(R.id.tv_day);
        }

        /**
         * Shows either the unlocked look (countdown, corner label, and a finish or color-now
         * button chosen by fullFill) or the locked look. Each locked call posts
         * EnabledHolder(false).
         */
        void updateState(boolean unlocked, boolean fullFill, PixelImage image) {
            isUnlocked = unlocked;
            if (unlocked) {
                tomorrowCountDown.setVisibility(View.VISIBLE);
                cornerText.setVisibility(View.VISIBLE);
                cornerText.setText(image.getStringDay());
                if (fullFill) {
                    cornerText.setBackgroundResource(R.drawable.shape_daily_corner_green);
                    button.setText("");
                    button.setBackgroundResource(R.drawable.btn_daily_finish);
                } else {
                    cornerText.setBackgroundResource(R.drawable.shape_daily_corner_gray);
                    button.setText(R.string.color_now);
                    button.setBackgroundResource(R.drawable.selector_btn_pink_44);
                }
                // Hour, minute and second are zeroed, which moves the time back to today's local
                // midnight; adding 86,400,000 ms gives the next midnight. At 15:30 the end time is
                // 00:00 tomorrow, give or take the milliseconds, which are left as they were.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                tomorrowCountDown.setEndTime(calendar.getTimeInMillis() + 24 * 3600 * 1000L);
            } else {
                tomorrowCountDown.setVisibility(View.GONE);
                cornerText.setVisibility(View.GONE);
                button.setText(R.string.color_now);
                button.setBackgroundResource(R.drawable.selector_btn_pink_44);
            }
            if (!unlocked) {
                EventBus.getDefault().post(new EnabledHolder(false));
            }
        }

        /**
         * Static because it only posts FlagHolder(false) when the countdown ends and touches no
         * holder state.
         */
        private static void onCountDownFinish() {
            EventBus.getDefault().post(new FlagHolder(false));
        }

        @Override
        public void adjustSize() {

        }
    }

    protected class DailyMonthViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public DailyMonthViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The same callback runs on both attach and detach, so it fires whenever any row enters or
        // leaves the window.
        if (attachCallback != null) {
            attachCallback.run();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (attachCallback != null) {
            attachCallback.run();
        }
    }
}
