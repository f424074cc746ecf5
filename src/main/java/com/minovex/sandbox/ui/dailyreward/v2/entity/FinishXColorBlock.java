/*
 * Task with a target of x color blocks; the constructor stores x and the level, and sets typeName
 * to TYPE_NAME.
 */
package com.minovex.sandbox.ui.dailyreward.v2.entity;

public class FinishXColorBlock extends DailyTask{
    public static final String TYPE_NAME = "FinishXColorBlock";
    public int x;
    public int curColorBlocks;

    public FinishXColorBlock(int x, int level) {
        this.x = x;
        taskLevel = level;
        typeName = TYPE_NAME;
    }
}
