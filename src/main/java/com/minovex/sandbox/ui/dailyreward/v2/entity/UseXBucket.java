/*
 * Bucket-use task with target x; the constructor stores x and the level, and sets typeName to
 * TYPE_NAME.
 */
package com.minovex.sandbox.ui.dailyreward.v2.entity;

public class UseXBucket extends DailyTask{
    public static final String TYPE_NAME = "UseXBucket";
    public int x;
    public int curBuckets;

    public UseXBucket(int x, int level) {
        this.x = x;
        taskLevel = level;
        typeName = TYPE_NAME;
    }
}
