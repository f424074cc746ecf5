/*
 * Wraps LocalDate.now() from the ThreeTen backport, which reads the device's default time zone.
 */
package app.date;

import org.threeten.bp.LocalDate;

/**
 * Today's local date; its toString() (yyyy-MM-dd) is the form stored in the date preferences.
 */
public class DateProvider {

    public static LocalDate today() {
        return LocalDate.now();
    }
}
