// Stand-in for kizitonwose CalendarView's Size (com.kizitonwose.calendarview.utils, not served),
// under the name the app gives it: the width and height of a day cell, in pixels.
package app.calendar.util;

/**
 * Unlike the library's data class, two equal sizes are not equal: no equals or hashCode.
 */
public final class DaySize {

    private final int width;
    private final int height;

    public DaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
