/*
 * Divides ActivityManager's total memory in bytes by 1024^3 and keeps one decimal: 6,000,000,000
 * bytes is about 5.588, which times 10 rounds to 56, giving 5.6. Any failure yields 0.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Total RAM of the device in GB, rounded to one decimal; 0 when it cannot be read.
 */
public final class MemoryInfo {
    public static double getRam(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return Math.round(info.totalMem / (1024.0 * 1024 * 1024) * 10) / 10.0;
        } catch (Throwable e) {
            return 0;
        }
    }
}
