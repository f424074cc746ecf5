/*
 * A month paired with the number of its daily images that are finished, as built by getMedalItems.
 * getDaysInMonth gives the count that completes the month.
 */
package app.daily;

import org.threeten.bp.YearMonth;

public class MedalItem {
    public final YearMonth yearMonth;
    public final int progress;

    public MedalItem(YearMonth yearMonth, int progress) {
        this.yearMonth = yearMonth;
        this.progress = progress;
    }

    public int getDaysInMonth() {
        return yearMonth.lengthOfMonth();
    }

    @Override
    public String toString() {
        return "MedalItem{" +
                "yearMonth=" + yearMonth +
                ", progress=" + progress +
                '}';
    }
}
