/*
 * Times the span from markColoringStart to reportColoringEnter and sends it as apm_coloring_enter;
 * the static start time is 0 when unset.
 */
package app.core2;

public class ColoringTimer {

    private static long coloringStartTime;

    public static void markColoringStart() {
        coloringStartTime = System.currentTimeMillis();
    }

    public static void reportColoringEnter(boolean isFromGallery) {
        if (coloringStartTime == 0) {
            return;
        }

        long startTime = coloringStartTime;
        // Clearing the start before logging allows at most one report per mark; entries not from
        // the gallery report -1.
        coloringStartTime = 0L;

        EventLogger.logEventWithParams("apm_coloring_enter", "total",
                isFromGallery ? String.valueOf(System.currentTimeMillis() - startTime) : String.valueOf(-1));
    }

}
