/*
 * Mutable box for one boolean flag, held in a public field.
 */
package app.model;

/**
 * 封装boolean标志的实体
 */
public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
