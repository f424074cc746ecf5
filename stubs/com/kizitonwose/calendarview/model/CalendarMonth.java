// Stand-in for kizitonwose CalendarView's CalendarMonth (com.kizitonwose.calendarview 1.x, not
// served): one month page, its weeks of seven day cells each.
package com.kizitonwose.calendarview.model;

import org.threeten.bp.YearMonth;

import java.util.List;

public final class CalendarMonth {

    private final YearMonth yearMonth;
    private final List<List<CalendarDay>> weekDays;

    public CalendarMonth(YearMonth yearMonth, List<List<CalendarDay>> weekDays) {
        this.yearMonth = yearMonth;
        this.weekDays = weekDays;
    }

    public YearMonth getYearMonth() {
        return yearMonth;
    }

    public List<List<CalendarDay>> getWeekDays() {
        return weekDays;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarMonth && yearMonth.equals(((CalendarMonth) o).yearMonth);
    }

    @Override
    public int hashCode() {
        return yearMonth.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarMonth { yearMonth = " + yearMonth + " }";
    }
}
