/*
 * Immutable group of a YearMonth held in the field pixel, a row, a column, and a LocalDate held in
 * the field style. All four are final and set only by the constructor.
 */
package app.model;

import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

/**
 * 封装定位像素数据的实体
 */
public class PositionedPixelHolder {
    public final YearMonth pixel;
    public final int row;
    public final int column;
    public final LocalDate style;

    public PositionedPixelHolder(YearMonth pixel, int row, int column, LocalDate style) {
        this.pixel = pixel;
        this.row = row;
        this.column = column;
        this.style = style;
    }
}
