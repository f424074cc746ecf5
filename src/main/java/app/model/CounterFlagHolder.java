/*
 * Mutable count plus a done flag; a new instance starts with count 0 and done false.
 */
package app.model;

/**
 * 封装计数和完成状态的实体
 */
public class CounterFlagHolder {
    public int count;
    public boolean done = false;
}
