// Stand-in for kizitonwose CalendarView's LocalDate.yearMonth extension
// (com.kizitonwose.calendarview.utils, not served), under the name the app gives it.
package app.calendar.util;

import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

public final class CalendarHelper {

    private CalendarHelper() {
    }

    public static YearMonth toYearMonth(LocalDate date) {
        return YearMonth.of(date.getYear(), date.getMonthValue());
    }
}
