/*
 * Immutable box for one int count, set only in the constructor.
 */
package app.model;

/**
 * 封装count数量的实体
 */
public class CountHolder {
    public final int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
