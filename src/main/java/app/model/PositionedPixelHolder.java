package app.model;

import af.f_2;
import af.p_2;

/**
 * 封装定位像素数据的实体
 */
public class PositionedPixelHolder {
    /**
     * All four fields are final; row and column are stored without bounds checks.
     */
    public final p_2 pixel;
    public final int row;
    public final int column;
    public final f_2 style;

    public PositionedPixelHolder(p_2 pixel, int row, int column, f_2 style) {
        this.pixel = pixel;
        this.row = row;
        this.column = column;
        this.style = style;
    }
}
