/*
 * Mutable box for a single int amount, held in a public, non-final field.
 */
package app.model;

/**
 * 封装amount数量的实体
 */
public class AmountHolder {
    public int amount;

    public AmountHolder(int amount) {
        this.amount = amount;
    }
}
