/*
 * Static helpers that report item grants to analytics and show them in a toast while adding the
 * granted counts to stored totals, log one show event per visible gallery image, read install and
 * update times from the package manager, truncate timestamps to local midnight, pick text colors
 * and compute grid column widths. Grants flow from showGetGoodsToast or reportItemGrant through
 * reportItemUse and toAnalSource. Show events flow from bindScrollReport's listener into
 * reportVisiblePixelShows. State kept between calls lives in preferences and in each PixelImage's
 * last show time.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.EventLogger;
import app.gallery.PixelListAdapter;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.ItemUseAnalytics;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.Calendar;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AppUtils {

    /**
     * Maps a numeric reward source to its analytics enum; any code not listed returns null, which
     * makes reportItemUse skip reporting entirely.
     */
    @Nullable
    private static ItemUseAnalytics.ItemRewardSource toAnalSource(int rewardSource) {
        switch (rewardSource) {
            case 1:
                return ItemUseAnalytics.ItemRewardSource.Achieve;
            case 4:
                return ItemUseAnalytics.ItemRewardSource.ColorPageRandomPop;
            case 7:
                return ItemUseAnalytics.ItemRewardSource.DailyQuest;
            case 8:
                return ItemUseAnalytics.ItemRewardSource.Bonus;
            case 9:
                return ItemUseAnalytics.ItemRewardSource.LuckyWheel;
            case 10:
                return ItemUseAnalytics.ItemRewardSource.OpenBonus;
            case 21:
                return ItemUseAnalytics.ItemRewardSource.AdHint;
            case 22:
                return ItemUseAnalytics.ItemRewardSource.AdBucket;
            case 23:
                return ItemUseAnalytics.ItemRewardSource.AdBomb;
            default:
                return null;
        }
    }

    /**
     * Records one analytics entry per item kind whose count is nonzero, negatives included, under
     * the mapped source; for example bucket 2, tip 0, bomb 1 with source 9 gives two records, for
     * kinds 1 and 3.
     */
    private static void reportItemUse(int bucketCount, int tipCount, int bombCount, int rewardSource) {
        ItemUseAnalytics.ItemRewardSource itemRewardSource = toAnalSource(rewardSource);
        if (itemRewardSource == null) {
            return;
        }
        // item kinds: 1 = bucket, 2 = tip, 3 = bomb
        if (bucketCount != 0) {
            ItemUseAnalytics.recordGet(itemRewardSource, 1, bucketCount);
        }
        if (tipCount != 0) {
            ItemUseAnalytics.recordGet(itemRewardSource, 2, tipCount);
        }
        if (bombCount != 0) {
            ItemUseAnalytics.recordGet(itemRewardSource, 3, bombCount);
        }
    }

    /**
     * Logs a show event for each PixelImage between the first and last visible positions whose
     * last show time is still 0, then stamps that time so later calls skip it; every item logged
     * in one pass gets the same timestamp.
     */
    public static void reportVisiblePixelShows(RecyclerView listView, PixelListAdapter adapter) {
        if (listView == null || adapter == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        if (layoutManager == null) return;
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        // An empty list reports a negative first position, and the end check keeps indexing inside
        // the display list, so either case logs nothing.
        if (start >= 0 && end < adapter.getDisplayList().size()) {
            long time = System.currentTimeMillis();
            for (int i = start; i <= end; i++) {
                Object item = adapter.getDisplayList().get(i);
                if (item instanceof PixelImage) {
                    PixelImage p = (PixelImage) item;
                    if (p.getLastSendShowEventTime() == 0) {
                        p.setLastSendShowEventTime(time);
                        Bundle params = new Bundle();
                        params.putString("is_new", String.valueOf(p.isNew()));
                        params.putString("riddle", String.valueOf(p.isRiddle()));
                        params.putString("gif", String.valueOf(p.isGIF()));
                        params.putString("free", String.valueOf(p.isFree()));
                        params.putString("category", p.getCurCategoryId());
                        // Type and color parameters are added only for colored images, so
                        // uncolored ones log just the first five.
                        if (p.isColored()) {
                            params.putString("type", p.isCrossStitch() ? "cross" : "color");
                            params.putString("color", "request");
                        }
                        EventLogger.logEventAsync("pixel_image_show", adapter.getListType(), p.getId(), params);
                    }
                }
            }
        }
    }

    /**
     * Returns a view intent for url when the named package is installed, else for normalUrl;
     * getPackageInfo throwing on a missing package is what selects the fallback.
     */
    public static Intent createFacebookIntent(Context context, String url, String normalUrl) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(normalUrl));
        }
    }

    /**
     * 返回安装了多少天，1 表示装机就当天
     */
    public static int daysSinceInstall(Context context, String packageName) {
        // Counts calendar days from local midnight of the first install to local midnight today,
        // plus one; a lookup failure, or an install day later than today giving negative days,
        // returns 1.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(packageName, 0);
            Calendar installDay = Calendar.getInstance();
            installDay.setTimeInMillis(packageInfo.firstInstallTime);
            Calendar today = Calendar.getInstance();

            // Truncating both to midnight makes the gap depend on calendar dates rather than
            // hours, and the rounding below absorbs 23- or 25-hour days around daylight-saving
            // changes.
            resetToDayStart(installDay);
            resetToDayStart(today);

            long gap = today.getTimeInMillis() - installDay.getTimeInMillis();
            // Both times are local midnights, so the rounded division counts whole days. For example, an
            // install at 23:00 yesterday gives a 24-hour gap, days is 1, and the method returns 2.
            int days = (int) Math.round(gap / (1000d * 24d * 3600d));
            if (days >= 0) {
                return days + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns local midnight of the install day in epoch milliseconds, or 0 if looking up the
     * app's own package fails.
     */
    public static long getInstallTimeMillis(Context context) {
        long timeMillis = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            Calendar installTimeCal = Calendar.getInstance();
            installTimeCal.setTimeInMillis(packageInfo.firstInstallTime);
            resetToDayStart(installTimeCal);
            timeMillis = installTimeCal.getTimeInMillis();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    /**
     * Clears hour, minute, second and millisecond in place, keeping the calendar's date and time
     * zone.
     */
    private static void resetToDayStart(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    /**
     * For example, a timestamp at 15:30 local time returns 00:00:00.000 local time of that same
     * day.
     */
    public static long startOfDay(long timestamp) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        resetToDayStart(day);
        return day.getTimeInMillis();
    }

    public static int daysSinceAppInstall(Context context) {
        String packageName = context.getPackageName();
        return daysSinceInstall(context, packageName);
    }

    /**
     * Reports the grant, adds each positive count to its stored total, and shows a long toast with
     * one label per positive kind; a total never written before starts from 2, so a first grant of
     * 3 buckets stores 5.
     */
    public static void showGetGoodsToast(int bucketCount, int tipCount, int bombCount, int rewardSource) {
        reportItemUse(bucketCount, tipCount, bombCount, rewardSource);
        ViewGroup view = (ViewGroup) LayoutInflater.from(App.application).inflate(R.layout.toast_get_goods, null, false);
        TextView bucketTV = view.findViewById(R.id.bucketTV);
        TextView lightTV = view.findViewById(R.id.lightTV);
        TextView bombTV = view.findViewById(R.id.bombTV);
        // A count of zero or less leaves that stored total untouched and hides its label.
        if (bucketCount > 0) {
            int count = PreferenceUtils.getInt2("key_bucket_count", 2);
            count += bucketCount;
            PreferenceUtils.putInt2("key_bucket_count", count);
        } else {
            bucketTV.setVisibility(View.GONE);
        }
        if (tipCount > 0) {
            int count = PreferenceUtils.getInt2("key_tip_count", 2);
            count += tipCount;
            PreferenceUtils.putInt2("key_tip_count", count);
        } else {
            lightTV.setVisibility(View.GONE);
        }
        if (bombCount > 0) {
            int count = PreferenceUtils.getInt2("key_bomb_count", 2);
            count += bombCount;
            PreferenceUtils.putInt2("key_bomb_count", count);
        } else {
            bombTV.setVisibility(View.GONE);
        }

        Toast toast = new Toast(App.application);
        // Texts are set on every label, but only the ones left visible appear in the toast.
        bucketTV.setText("x" + bucketCount);
        lightTV.setText("x" + tipCount);
        bombTV.setText("x" + bombCount);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(App.application, 100.0f));
        drawable.setColor(Color.parseColor("#99000000"));
        view.setBackground(drawable);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Records the grant for analytics only, without changing stored totals or showing a toast.
     */
    public static void reportItemGrant(int bucketCount, int tipCount, int bombCount, int rewardSource) {
        reportItemUse(bucketCount, tipCount, bombCount, rewardSource);
    }

    /**
     * 判断是否是覆盖安装
     *
     * @return true 如果是覆盖安装
     */
    public static boolean hasBeenUpdated() {
        // Any update after the first install moves lastUpdateTime away from firstInstallTime, so a
        // difference means the app was installed over an earlier copy; a lookup failure returns
        // false.
        PackageManager pm = App.application.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(App.application.getPackageName(), 0);
            return info.firstInstallTime != info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a listener that reports visible images each time scrolling stops, and only while the
     * fragment's user-visible hint is true, so hidden pages log nothing; the listener holds the
     * fragment and adapter for as long as the list keeps it.
     */
    public static void bindScrollReport(Fragment fragment, RecyclerView listView, PixelListAdapter adapter) {
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.getUserVisibleHint()) {
                    AppUtils.reportVisiblePixelShows(recyclerView, adapter);
                }
            }
        });
    }

    /**
     * Averages the three channels, ignoring alpha, and picks black at 125 or above: red 200, green
     * 100, blue 50 averages 116 and gives white.
     */
    public static int contrastTextColor(int bgColor) {
        int brightness = (Color.red(bgColor) + Color.green(bgColor) +
                Color.blue(bgColor)) / 3;
        return brightness >= 125 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Long.toHexString drops leading zeros, so the value must print as six or eight hex digits for
     * parseColor to accept it; for example 0xFF336699 becomes "#ff336699".
     */
    public static int parseHexColor(long colorValue) {
        return Color.parseColor("#" + Long.toHexString(colorValue));
    }

    /**
     * Group 1 when the test manager's adProp is true, otherwise group 2.
     */
    public static int getBitColorAbGroup() {
        return BitColorABTestManager.getInstance().adProp() ? 1 : 2;
    }

    /**
     * Subtracts two 8dp and two 4dp spacings from the screen width and halves the rest: on a
     * 1080px screen where 8dp is 24px and 4dp is 12px, that is (1080 - 48 - 24) / 2 = 504.
     */
    public static int getTwoColumnWidth() {
        return (int) ((DisplayUtils.getScreenWidth(App.application) - 2 * Dimens.spacing8Dp - 2 * Dimens.spacing4Dp) / 2f);
    }

    /**
     * Same pattern with three of each spacing over three columns: (1080 - 72 - 36) / 3 = 324 under
     * the same sizes.
     */
    public static int getThreeColumnWidth() {
        return (int) ((DisplayUtils.getScreenWidth(App.application) - 3 * Dimens.spacing8Dp - 3 * Dimens.spacing4Dp) / 3f);
    }
}
