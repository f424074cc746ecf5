/*
 * Holds the lookup tables built by DailyDataBuilder. Images are keyed by local date, dates are
 * keyed by image id, and each year-month maps to the ids of its finished images. The earliest day
 * is also kept. The fields are final, but the maps are shared and changed later:
 * DailyManager.markImageFilled adds ids to monthFinishedMap and changes the images held in
 * dateImageMap.
 */
package app.daily;

import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import androidx.annotation.NonNull;

import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.HashSet;
import java.util.Map;

public class DailyDataDetail {
    @NonNull
    public final Map<LocalDate, PixelImage> dateImageMap;
    @NonNull
    public final Map<String, LocalDate> imageIdDateMap;
    @NonNull
    public final LocalDate firstMonthDay;
    @NonNull
    public final Map<YearMonth, HashSet<String>> monthFinishedMap;

    /**
     * The maps are stored as given, so the builder and this object refer to the same instances.
     */
    public DailyDataDetail(@NonNull Map<LocalDate, PixelImage> dateImageMap,
                           @NonNull Map<String, LocalDate> imageIdDateMap,
                           @NonNull LocalDate firstMonthDay,
                           @NonNull Map<YearMonth, HashSet<String>> monthFinishedMap) {
        this.dateImageMap = dateImageMap;
        this.imageIdDateMap = imageIdDateMap;
        this.firstMonthDay = firstMonthDay;
        this.monthFinishedMap = monthFinishedMap;
    }

    /**
     * Prints all four fields, so the output grows with every stored image and month.
     */
    @Override
    @NonNull
    public String toString() {
        return "DailyDataDetail(" +
                "dateImageMap=" + dateImageMap +
                ", imageIdDateMap=" + imageIdDateMap +
                ", firstMonthDay=" + firstMonthDay +
                ", monthFinishedMap=" + monthFinishedMap +
                ')';
    }
}
