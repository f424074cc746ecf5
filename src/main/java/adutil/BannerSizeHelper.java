/*
 * One volatile flag, false by default, so banners stay adaptive until setFixedSize(true) is
 * called.
 */
package adutil;

/**
 * Whether MAX banners keep the format's fixed height instead of the adaptive one.
 */
public final class BannerSizeHelper {
    private static volatile boolean fixedSize;

    public static boolean isFixedSize() {
        return fixedSize;
    }

    public static void setFixedSize(boolean value) {
        fixedSize = value;
    }
}
