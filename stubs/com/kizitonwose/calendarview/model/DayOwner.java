// Stand-in for kizitonwose CalendarView's DayOwner (com.kizitonwose.calendarview 1.x, not served):
// which month a day cell of a month page belongs to.
package com.kizitonwose.calendarview.model;

public enum DayOwner {
    PREVIOUS_MONTH,
    THIS_MONTH,
    NEXT_MONTH
}
