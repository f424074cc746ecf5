/*
 * Mutable box for one int index, held in a public field.
 */
package app.model;

/**
 * 封装索引值的实体
 */
public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
