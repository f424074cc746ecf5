/*
 * Accumulates increments and, on flush, resets to zero before reporting the previous total to
 * AnalyticsTracker; a total of zero is never reported.
 */
package app.hint;

import achieve.AnalyticsTracker;

/**
 * 计数器，flush 时上报累计次数
 */
public class ClickCounter {

    private int count = 0;

    public void flush() {
        int temp = count;
        count = 0;
        if (temp > 0) {
            AnalyticsTracker.getInstance().reportCount(temp);
        }
    }

    public void increment() {
        count += 1;
    }
}
