// Stand-in for kizitonwose CalendarView's MonthScrollListener (com.kizitonwose.calendarview 1.x,
// not served; a Kotlin (CalendarMonth) -> Unit there): told of the month that scrolled into view.
package com.kizitonwose.calendarview.ui;

import com.kizitonwose.calendarview.model.CalendarMonth;

public interface MonthScrollListener {
    void onMonthScrolled(CalendarMonth month);
}
