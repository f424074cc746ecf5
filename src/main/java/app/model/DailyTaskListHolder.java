/*
 * Wraps a DailyTask list in a package-private field, so only classes in app.model can read it.
 */
package app.model;

import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;

import java.util.List;

/**
 * 封装DailyTask列表的实体
 */
public class DailyTaskListHolder {
    List<DailyTask> tasks;

    public DailyTaskListHolder(List<DailyTask> tasks) {
        this.tasks = tasks;
    }
}
