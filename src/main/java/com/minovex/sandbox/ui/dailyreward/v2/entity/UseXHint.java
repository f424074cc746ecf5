/*
 * Hint-use task with target x; the constructor stores x and the level, and sets typeName to
 * TYPE_NAME.
 */
package com.minovex.sandbox.ui.dailyreward.v2.entity;

public class UseXHint extends DailyTask{
    public static final String TYPE_NAME = "UseXHint";
    public int x;
    public int curHints;

    public UseXHint(int x, int level) {
        this.x = x;
        taskLevel = level;
        typeName = TYPE_NAME;
    }
}
