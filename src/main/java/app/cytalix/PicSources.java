/*
 * Lists the event types treated as picture sources, for which track reports an implied show before
 * a click, and builds the prefix used in cost-time keys.
 */
package app.cytalix;

import java.util.ArrayList;
import java.util.List;

public class PicSources {
    public static final List<String> picSources = new ArrayList<>();
    static {
        picSources.add("home_op_pic");
        picSources.add("home_pack");
        picSources.add("home_level_pic");
        picSources.add("home_test_pic");
        picSources.add("home_bonus_pic");
        picSources.add("daily_pic");
        picSources.add("home_theme");
    }

    public static class KeyPrefixes {
        // prefix for pic cost keys
        public static String withPrefix(String original) {
            // For example, "abc" becomes "p_abc".
            return "p_" + original;
        }
    }
}
