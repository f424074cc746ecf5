/*
 * Bomb-use task with target x; the constructor stores x and the level, and sets typeName to
 * TYPE_NAME.
 */
package com.minovex.sandbox.ui.dailyreward.v2.entity;

public class UseXBomb extends DailyTask{
    public static final String TYPE_NAME = "UseXBomb";
    public int x;
    public int curBombs;

    public UseXBomb(int x, int level) {
        this.x = x;
        taskLevel = level;
        typeName = TYPE_NAME;
    }
}
