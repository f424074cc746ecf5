/*
 * Mutable int count with no constructor, so a new instance starts at 0.
 */
package app.model;

/**
 * 封装count数量的实体
 */
public class MutableCountHolder {
    public int count;
}
