/*
 * Picks which calendar date to focus by walking day by day until it finds a pixel image that
 * exists and is not yet fully filled. Every finder reads images through the adapter's
 * getPixelImage and works relative to the adapter's selected date or today. getFirst also bounds
 * its backward walk by the first month day held in the daily data. getFill falls back to getFirst
 * when no date is selected.
 */
package calendar;

import app.selridor.DailyCalendarAdapter;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.YearMonth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.daily.DailyManager;

import com.minovex.sandbox.model.common.pixel.PixelImage;

public class PixelImageFinder {
    @NonNull
    public static LocalDate getNormalizeDate(@NonNull DailyCalendarAdapter adapter, @NonNull YearMonth month) {
        // The forward loop stops once the date leaves the selected month, then the backward loop
        // restarts from the selected date itself. For example, selected March 10 with an unfilled
        // image only on March 4 returns March 4 after the forward scan reaches April 1. If neither
        // loop matches, the selected date is returned.
        LocalDate begin = adapter.getSelectedDate();
        LocalDate y = begin;

        // first look forward within the selected month, then backward
        while (y.getMonthValue() == adapter.getSelectedDate().getMonthValue()) {
            PixelImage i = adapter.getPixelImage(y);
            if (i != null && !i.isFullFill()) {
                return y;
            }

            y = y.plusDays(1L);
        }

        y = begin;

        while (y.getMonthValue() == adapter.getSelectedDate().getMonthValue()) {
            PixelImage i = adapter.getPixelImage(y);
            if (i != null && !i.isFullFill()) {
                return y;
            }

            y = y.minusDays(1L);
        }

        return adapter.getSelectedDate();
    }

    @NonNull
    public static LocalDate getFirst(@NonNull DailyCalendarAdapter adapter, @NonNull YearMonth month)  {
        LocalDate begin = LocalDate.now();
        LocalDate end = DailyManager.instance.getDailyData().firstMonthDay;
        LocalDate y = begin;

        // Walks back from today while y is on or after the first month day, so that day is
        // included; if nothing qualifies, the result is the day before it, not today.
        while (!y.isBefore(end)) {
            PixelImage i = adapter.getPixelImage(y);
            if (i != null && !i.isFullFill()) {
                break;
            }

            y = y.minusDays(1L);
        }

        return y;
    }

    @Nullable
    public static LocalDate find(@NonNull DailyCalendarAdapter adapter, @NonNull YearMonth month) {
        LocalDate oldSelected = adapter.getSelectedDate();
        LocalDate begin = LocalDate.now();
        Month m = month.getMonth();
        // For any month other than the current one the scan starts on its last day; for the
        // current month it starts today, so later days are never examined.
        if (!month.equals(YearMonth.of(begin.getYear(), begin.getMonth()))) {
            begin = LocalDate.of(month.getYear(), month.getMonth(), month.lengthOfMonth());
        }

        PixelImage i = null;

        for (LocalDate y = begin; y.getMonth() == m; y = y.minusDays(1L)) {
            PixelImage image = adapter.getPixelImage(y);
            if (image != null && !image.isFullFill()) {
                i = image;
                begin = y;
                break;
            }
        }

        // Returns null when the month has no unfilled image or when the match is already the
        // selected date, so callers only get a date that differs from the current selection.
        return (i != null && !begin.equals(oldSelected)) ? begin : null;
    }

    @NonNull
    public static LocalDate getFill(@NonNull DailyCalendarAdapter adapter, @NonNull YearMonth month) {
        LocalDate normalizeDate = adapter.getSelectedDate();

        if (normalizeDate == null) {
            normalizeDate = getFirst(adapter, month);
        }

        return normalizeDate;
    }
}
