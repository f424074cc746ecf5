/*
 * Counts color-block events in memory; flush resets the count to zero and passes any positive
 * total to DailyTaskManager.
 */
package app.dailytask;

public class PendingCounter {
    private int pendingCount = 0;

    public void increment() {
        pendingCount += 1;
    }

    public void flush() {
        int c = pendingCount;
        pendingCount = 0;
        if (c > 0) {
            DailyTaskManager.getInstance().addColorBlocks(c);
        }
    }
}
