// Stand-in for kizitonwose CalendarView's DayBinder (com.kizitonwose.calendarview 1.x, not
// served): makes the container of a day cell view once, then binds a day to it.
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarDay;

public interface DayBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarDay day);
}
