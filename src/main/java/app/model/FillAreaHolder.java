/*
 * Immutable triple of a row, a column and a FillArea. All three fields are final and are set
 * together in the constructor.
 */
package app.model;

import com.minovex.sandbox.model.common.pixel.FillArea;

/**
 * 封装FillArea区域数据的实体
 */
public class FillAreaHolder {
    public final int row;
    public final int column;
    public final FillArea area;

    public FillAreaHolder(int row, int column, FillArea area) {
        this.row = row;
        this.column = column;
        this.area = area;
    }
}
