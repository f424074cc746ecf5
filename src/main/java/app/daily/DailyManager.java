/*
 * Singleton for the daily-image feature. It keeps the current DailyDataDetail in a static field
 * and stores preferences in "daily_pref": a first-run flag, the date of the last daily visit and
 * one reward flag per month. markImageFilled updates the finished sets in memory, posts progress
 * and month-complete events on EventBus and records the month as rewarded. getMedalItems reports
 * progress for each month from now back to the first month. Once registerTimeReceiver runs, date,
 * time and time-zone changes post FlagHolder(true).
 */
package app.daily;

import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.FlagHolder;
import app.model.PositionedPixelHolder;
import app.model.UserHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.anal.DailyAnalytics;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DailyManager {

    private DailyManager() {
    }

    public static final DailyManager instance = new DailyManager();

    /**
     * This is static, so every caller shares the same data whatever instance they go through. It
     * stays null until setDailyData is called.
     */
    private static DailyDataDetail dailyData;
    private static final BroadcastReceiver dayChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new FlagHolder(true));
        }
    };

    /**
     * prefs is created on first use through getPrefs; the field is not read directly anywhere
     * else.
     */
    private SharedPreferences prefs;

    /**
     * YearMonth prints as its ISO year-month text, so each calendar month gets its own reward key.
     */
    private static String monthKey(YearMonth yearMonth) {
        return "flower+" + yearMonth;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.application.getSharedPreferences("daily_pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private void markMonthFinished(YearMonth yearMonth) {
        String key = monthKey(yearMonth);
        getPrefs().edit().putBoolean(key, true).apply();
    }

    /**
     * Returns true only on the first call ever. The flag is cleared at once, so later calls and
     * later launches get false.
     */
    public final boolean consumeFirstRun() {
        if (getPrefs().getBoolean("is_first", true)) {
            getPrefs().edit().putBoolean("is_first", false).apply();
            return true;
        }
        return false;
    }

    /**
     * Returns null when no data is set. Otherwise it lists one item per month, newest first, from
     * the current month back to the month of firstMonthDay, both ends included. For example, a
     * first day three months back gives four items.
     */
    public List<MedalItem> getMedalItems() {
        if (!hasDailyData()) {
            return null;
        }
        DailyDataDetail dailyData = instance.getDailyData();
        List<MedalItem> result = new ArrayList<>();
        YearMonth start = YearMonth.of(dailyData.firstMonthDay.getYear(), dailyData.firstMonthDay.getMonth());
        YearMonth end = YearMonth.now();
        for (YearMonth temp = end; !temp.isBefore(start); temp = temp.minusMonths(1)) {
            Set<String> set = dailyData.monthFinishedMap.get(temp);
            int progress = set == null ? 0 : set.size();
            result.add(new MedalItem(temp, progress));
        }
        return result;
    }

    /**
     * Needs data to be set first, because there is no hasDailyData check here. A month with no
     * entry counts 0.
     */
    public int getFinishedCount(YearMonth yearMonth) {
        if (instance.getDailyData().monthFinishedMap.get(yearMonth) == null) {
            return 0;
        }
        return instance.getDailyData().monthFinishedMap.get(yearMonth).size();
    }

    /**
     * Unknown ids are ignored. For a known id, the image is marked full and the id is added to its
     * month's finished set.
     */
    public final void markImageFilled(@NonNull String imageId) {
        if (!instance.hasDailyData()) {
            return;
        }
        DailyDataDetail dailyData = instance.getDailyData();
        LocalDate localDate = dailyData.imageIdDateMap.get(imageId);
        if (localDate == null) {
            return;
        }
        dailyData.dateImageMap.get(localDate).setFullFill(true);
        YearMonth yearMonth = YearMonth.of(localDate.getYear(), localDate.getMonth());
        HashSet<String> set = dailyData.monthFinishedMap.get(yearMonth);
        if (set == null) {
            set = new HashSet<>();
            dailyData.monthFinishedMap.put(yearMonth, set);
        }
        // add is false for an id already in the set. In that case no progress event is posted, but
        // the completion check below still runs.
        boolean add = set.add(imageId);
        int size = set.size();
        if (add) {
            int total = yearMonth.lengthOfMonth();
            EventBus.getDefault().post(new PositionedPixelHolder(yearMonth, total, size, localDate));
        }
        // A month is complete when its finished count equals its day count; for example, the 30th
        // distinct id in a 30-day month. The reward flag makes the completion event and analytics
        // fire only once per month.
        if (size == yearMonth.lengthOfMonth() && !isMonthRewarded(yearMonth)) {
            markMonthFinished(yearMonth);
            EventBus.getDefault().post(new UserHolder(yearMonth));
            DailyAnalytics.finish(yearMonth);
        }
    }

    /**
     * Only the image's fill flag is cleared. The id stays in the finished set and any reward flag
     * stays set.
     */
    public final void markImageUnfilled(@NonNull String imageId) {
        if (!instance.hasDailyData()) {
            return;
        }
        DailyDataDetail dailyData = instance.getDailyData();
        LocalDate localDate = dailyData.imageIdDateMap.get(imageId);
        if (localDate == null) {
            return;
        }
        dailyData.dateImageMap.get(localDate).setFullFill(false);
    }

    /**
     * Compares today's ISO date with the string stored by saveLastEnterDaily, so a change of day
     * or time zone gives false.
     */
    public final boolean isLastEnterToday() {
        String string = getPrefs().getString("last_enter_daily", null);
        if (string != null) {
            return LocalDate.now().toString().equals(string);
        } else {
            return false;
        }
    }

    @Nullable
    public final DailyDataDetail getDailyData() {
        return dailyData;
    }

    public final void setDailyData(@NonNull DailyDataDetail detail) {
        dailyData = detail;
    }

    public final boolean hasDailyData() {
        return dailyData != null;
    }

    public final boolean isMonthRewarded(@NonNull YearMonth yearMonth) {
        String key = monthKey(yearMonth);
        return getPrefs().getBoolean(key, false);
    }

    /**
     * The receiver is registered on the application context and is not unregistered anywhere here.
     */
    public final void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.DATE_CHANGED");
        filter.addAction("android.intent.action.TIME_SET");
        App.application.registerReceiver(dayChangeReceiver, filter);
    }

    public final void saveLastEnterDaily() {
        LocalDate current = LocalDate.now();
        getPrefs().edit().putString("last_enter_daily", current.toString()).apply();
    }

}
