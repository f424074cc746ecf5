/*
 * Static logging helper whose logEvent accepts a content string and has an empty body.
 */
package scene;

import java.util.Random;

public class LogUtils {

    private static final Random random = new Random();

    public static void logEvent(String content) {
    }

}
