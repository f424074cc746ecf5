/*
 * Mutable width and height pair, both held in public int fields.
 */
package app.model;

/**
 * 封装宽高尺寸的实体
 */
public class SizeHolder {
    public int width;
    public int height;

    public SizeHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
