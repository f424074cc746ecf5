/*
 * Turns the server's DailyData into the lookup tables of a DailyDataDetail. Each image's day
 * timestamp becomes a local date, and its progress is refreshed from a cached details response
 * when one exists. An image whose id is in the achievement pool for type 10 is recorded as
 * finished under its year-month. Images are indexed from date to image and from id to date.
 * dayOfTimestamp converts second-based timestamps using the default time zone.
 */
package app.daily;

import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import androidx.annotation.NonNull;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.db.table.AchieveIdPoolDao;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;
import com.minovex.sandbox.model.square.PixelImageDetailsManager;

import app.store.HttpRequestDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class DailyDataBuilder {
    @NonNull
    public static DailyDataDetail buildDailyData(@NonNull DailyData data) {
        Map<LocalDate, PixelImage> dateImageMap = new HashMap<>();
        Map<YearMonth, HashSet<String>> monthFinishedMap = new HashMap<>();
        Map<String, LocalDate> imageIdDateMap = new HashMap<>();
        List<DailyMonthData> months = data.getContent();
        // The ids are loaded once for pool type 10; the check further down builds keys with the
        // same type, so the two must match.
        Set<String> allColoredAchieve = AchieveIdPoolDao.create().loadIds(10);
        //noinspection ConstantConditions
        for (DailyMonthData dailyMonthData : months) {
            for (PixelImage datum : dailyMonthData.getData()) {
                LocalDate thisDate = dayOfTimestamp(datum.getDay());
                HttpRequestDao requestDao = HttpRequestDao.getInstance(App.application);
                String url = PixelImageDetailsManager.getUrl(datum.getId());
                // With no cached response, the image keeps the progress it arrived with.
                String cachedJson = requestDao.getCachedJson(url, false);
                if (cachedJson != null) {
                    try {
                        JSONObject json = new JSONObject(cachedJson);
                        int remainingCount = json.getInt("remainingCount");
                        int totalCount = json.getInt("totalCount");
                        datum.resetProgressCount(totalCount, remainingCount);
                        datum.setFullFill(json.getBoolean("isFullFill"));
                    } catch (Exception ignored) {
                        datum.resetProgressCount(0, 0);
                    }
                }
                // Finished state comes only from the achievement pool and not from the cached
                // isFullFill. An image can therefore count as finished while its fill flag is
                // false.
                if (allColoredAchieve.contains(AchieveIdPoolDao.makeId(10, datum.getId()))) {
                    YearMonth yearMonth = YearMonth.of(thisDate.getYear(), thisDate.getMonth());
                    HashSet<String> done = monthFinishedMap.get(yearMonth);
                    if (done == null) {
                        done = new HashSet<>();
                        monthFinishedMap.put(yearMonth, done);
                    }
                    done.add(datum.getId());
                }
                // If two images share a date, the later one overwrites the earlier in
                // dateImageMap, while both ids stay in imageIdDateMap.
                dateImageMap.put(thisDate, datum);
                imageIdDateMap.put(datum.getId(), thisDate);
            }
        }

        // The first day is taken from the first image of the last month in the list. An empty
        // month list, or an empty last month, makes get throw.
        LocalDate firstMonthDay = dayOfTimestamp(months
                .get(months.size() - 1).getData()
                .get(0).getDay());
        return new DailyDataDetail(dateImageMap, imageIdDateMap, firstMonthDay, monthFinishedMap);
    }

    @NonNull
    public static LocalDate dayOfTimestamp(long timeStamp) {
        // seconds to the date in the default zone: its offset at that instant is added first
        timeStamp = timeStamp * 1000;
        // For example, midnight of 1 January 1970 in UTC-5 is 18,000 s, 18,000,000 ms; its offset
        // of -5 h gives 0, day 0, 1 January. Negative values truncate toward zero.
        long day = (timeStamp + TimeZone.getDefault().getOffset(timeStamp)) / 86400000L;
        return LocalDate.ofEpochDay(day);
    }
}
