/*
 * Daily task variant holding a target count x and a curPics counter that starts at 0 and is not
 * advanced here.
 */
package com.minovex.sandbox.ui.dailyreward.v2.entity;

public class FinishXDaily extends DailyTask{
    public static final String TYPE_NAME = "FinishXSelriDor";
    public int x;
    public int curPics;

    /**
     * x fills the number in the task text, and typeName records the subtype.
     */
    public FinishXDaily(int x, int level) {
        this.x = x;
        taskLevel = level;
        typeName = TYPE_NAME;
    }
}
