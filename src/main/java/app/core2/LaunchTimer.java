/*
 * Tracks cold-start stages in static timestamps and logs each one as an apm_app_launch parameter.
 * startLaunchTracking must run first; every other method returns early until it has. Stages are
 * expected in the order splash, home, library, category, finish. Each duration is measured from
 * the previous stage's timestamp, so a stage that never ran leaves its timestamp at 0. A -1 marks
 * a skipped or failed stage, and total is then also sent as -1.
 */
package app.core2;

public class LaunchTimer {

    private static boolean launchStart;
    private static long launchStartTime;
    private static long splashTime;
    private static long libraryTime;
    private static long homeTime;
    private static long categoryTime;
    private static boolean categoryFlag;

    public static void startLaunchTracking() {
        // Repeat calls keep the first start time.
        if (launchStart) return;
        launchStart = true;
        launchStartTime = System.currentTimeMillis();
    }

    public static void onSplashLoaded() {
        if (!launchStart) return;
        splashTime = System.currentTimeMillis();
        long duration = splashTime - launchStartTime;
        EventLogger.logEventWithParams("apm_app_launch", "splash_load", String.valueOf(duration));
    }

    public static void onHomeLoaded(boolean isLauncher) {
        if (!launchStart) return;
        homeTime = System.currentTimeMillis();
        // A non-launcher entry has no meaningful home duration, so -1 is sent for both home and
        // total.
        if (isLauncher) {
            long duration = homeTime - splashTime;
            if (duration > 0) {
                EventLogger.logEventWithParams("apm_app_launch", "home_load", String.valueOf(duration));
            }
        } else {
            EventLogger.logEventWithParams("apm_app_launch", "home_load", "-1");
            EventLogger.logEventWithParams("apm_app_launch", "total", "-1");
        }
    }

    public static void onLibraryLoaded(boolean isLauncher) {
        if (!launchStart) return;
        libraryTime = System.currentTimeMillis();
        // A non-positive gap logs -1 for library and total. A non-launcher call records the time
        // but logs nothing.
        if (isLauncher) {
            long duration = libraryTime - homeTime;
            if (duration > 0) {
                EventLogger.logEventWithParams("apm_app_launch", "library_load", String.valueOf(duration));
            } else {
                EventLogger.logEventWithParams("apm_app_launch", "library_load", String.valueOf(-1));
                EventLogger.logEventWithParams("apm_app_launch", "total", "-1");
            }
        }
    }

    public static void onLaunchFinished() {
        if (!launchStart) return;
        long now = System.currentTimeMillis();
        long total = now - launchStartTime;
        long load = now - categoryTime;
        // If onCategoryLoaded never ran, categoryTime is 0 and load equals the full epoch
        // millisecond value, far above the 1,000,000 ms cap. In that case pic_load is skipped
        // while total is still sent.
        if (load > 0 && load < 1000 * 1000) {
            EventLogger.logEventWithParams("apm_app_launch", "pic_load", String.valueOf(load));
        }
        EventLogger.logEventWithParams("apm_app_launch", "total", String.valueOf(total));
        System.out.println("Launch start " + total);
    }

    public static void onCategoryLoaded(boolean result) {
        if (!launchStart) return;
        // Only the first call counts. categoryTime is set even on failure, so onLaunchFinished can
        // still measure pic_load.
        if (categoryFlag) return;
        categoryFlag = true;
        long now = System.currentTimeMillis();
        categoryTime = now;
        if (result) {
            long duration = now - libraryTime;
            if (duration > 0) {
                EventLogger.logEventWithParams("apm_app_launch", "category_load", String.valueOf(duration));
            }
        } else {
            EventLogger.logEventWithParams("apm_app_launch", "category_load", "-1");
            EventLogger.logEventWithParams("apm_app_launch", "total", "-1");
        }
    }
}
