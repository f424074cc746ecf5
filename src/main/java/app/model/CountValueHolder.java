/*
 * Box for one int count, exposed read-only through getCount with no setter.
 */
package app.model;

/**
 * 封装count数的实体
 */
public class CountValueHolder {
    private int count;

    public CountValueHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
