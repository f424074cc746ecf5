/*
 * Enum of banner heights in dp; getDefault returns STANDARD.
 */
package model;

/**
 * Banner heights a placement can ask for: the standard 50 dp banner or the large 250 dp one
 * (shown as a 300x250 MREC).
 */
public enum BannerSize {
    STANDARD(50),
    HEIGHT_LARGE(250);

    private final int height;

    BannerSize(int height) {
        this.height = height;
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }

    public static BannerSize getDefault() {
        return STANDARD;
    }
}
