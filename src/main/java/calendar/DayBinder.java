package calendar;

import app.selridor.SelriDorCalendarAdapter;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * Callback that binds one calendar cell to its day and that day's image.
 */
public interface DayBinder {
    void bindDay(
        CalendarDay day,
        SelriDorCalendarAdapter.DayViewHolder holder,
        PixelImage pixelImage);
}
