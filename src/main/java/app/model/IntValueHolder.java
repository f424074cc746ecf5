/*
 * Mutable box for one int value, held in a public field.
 */
package app.model;

/**
 * 封装int数值的实体
 */
public class IntValueHolder {
    public int value;

    public IntValueHolder(int value) {
        this.value = value;
    }
}
