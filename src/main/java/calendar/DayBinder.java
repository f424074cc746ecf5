/*
 * Callback contract for filling one calendar day's view holder, given that day and its pixel
 * image.
 */
package calendar;

import app.selridor.DailyCalendarAdapter;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.minovex.sandbox.model.common.pixel.PixelImage;

public interface DayBinder {
    void bindDay(
        CalendarDay day,
        DailyCalendarAdapter.DayViewHolder holder,
        PixelImage pixelImage);
}
