/*
 * Adds one immutable flag to the library item; the title, icon and colour resources go straight to
 * the AHBottomNavigationItem constructor.
 */
package bottomnav;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

/**
 * One tab of the main screen's bottom bar. largeIcon marks the tablet layout, whose bar uses
 * bigger icons.
 */
public class BottomNavItem extends AHBottomNavigationItem {
    private final boolean largeIcon;

    public BottomNavItem(int titleRes, int drawableRes, int colorRes, boolean largeIcon) {
        super(titleRes, drawableRes, colorRes);
        this.largeIcon = largeIcon;
    }

    public boolean isLargeIcon() {
        return largeIcon;
    }
}
