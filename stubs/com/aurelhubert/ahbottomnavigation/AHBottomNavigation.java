// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation, not served): a bottom bar
// showing its items side by side, each an icon with its title and an optional badge; a tap (or
// setCurrentItem) reports the tab to the OnTabSelectedListener, which may refuse the change.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private static final int DEFAULT_ACCENT_COLOR = 0xFF3F51B5;
    private static final int DEFAULT_INACTIVE_COLOR = 0xFF747474;
    private static final int DEFAULT_NOTIFICATION_COLOR = 0xFFF63D2B;

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<AHNotification> notifications = new ArrayList<>();
    private final LinearLayout row;
    private final float density;
    private OnTabSelectedListener tabSelectedListener;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private Typeface titleTypeface;
    private int accentColor = DEFAULT_ACCENT_COLOR;
    /**
     * The inactive colour is fixed in this stub, while the library lets callers set it.
     */
    private final int inactiveColor = DEFAULT_INACTIVE_COLOR;
    private int iconWidthDp = 24;
    private int iconHeightDp = 24;
    private int currentItem = 0;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
        setElevation(8 * density);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        notifications.add(new AHNotification());
        createItems();
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean useCallback) {
        if (position >= items.size()) {
            return;
        }
        if (currentItem == position) {
            if (tabSelectedListener != null && useCallback) {
                tabSelectedListener.onTabSelected(position, true);
            }
            return;
        }
        if (tabSelectedListener != null && useCallback
                && !tabSelectedListener.onTabSelected(position, false)) {
            return;
        }
        currentItem = position;
        // The new tab shows at once with no animation, unlike the library, which animates the
        // selection.
        updateItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setUseElevation(boolean useElevation) {
        setElevation(useElevation ? 8 * density : 0);
    }

    /** Size of the tab icons, in dp. */
    public void setIconSize(int widthDp, int heightDp) {
        iconWidthDp = widthDp;
        iconHeightDp = heightDp;
        createItems();
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        updateItems();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateItems();
    }

    public void setNotification(AHNotification notification, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= items.size()) {
            throw new IndexOutOfBoundsException("The position (" + itemPosition
                    + ") is out of bounds of the items (" + items.size() + " elements)");
        }
        notifications.set(itemPosition, notification == null ? new AHNotification() : notification);
        updateItems();
    }

    private void createItems() {
        row.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setCurrentItem(position));

            FrameLayout iconFrame = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(items.get(i).getDrawable(context));
            iconFrame.addView(icon, new FrameLayout.LayoutParams((int) (iconWidthDp * density),
                    (int) (iconHeightDp * density), Gravity.CENTER));
            TextView badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            int badgeSize = (int) (8 * density);
            badge.setMinWidth(badgeSize);
            badge.setMinHeight(badgeSize);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            iconFrame.addView(badge, badgeParams);
            tab.addView(iconFrame, new LinearLayout.LayoutParams(
                    (int) ((iconWidthDp + 8) * density), (int) ((iconHeightDp + 4) * density)));

            TextView title = new TextView(context);
            title.setText(items.get(i).getTitle(context));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            row.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateItems();
    }

    private void updateItems() {
        for (int i = 0; i < row.getChildCount(); i++) {
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            LinearLayout tab = (LinearLayout) row.getChildAt(i);
            FrameLayout iconFrame = (FrameLayout) tab.getChildAt(0);
            ImageView icon = (ImageView) iconFrame.getChildAt(0);
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(color);
            if (titleTypeface != null) {
                title.setTypeface(titleTypeface);
            }
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            tab.setSelected(selected);

            AHNotification notification = notifications.get(i);
            TextView badge = (TextView) iconFrame.getChildAt(1);
            if (notification.isEmpty()) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(notification.getText());
                badge.setTextColor(notification.getTextColor() != 0
                        ? notification.getTextColor() : Color.WHITE);
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                background.setColor(notification.getBackgroundColor() != 0
                        ? notification.getBackgroundColor() : DEFAULT_NOTIFICATION_COLOR);
                badge.setBackground(background);
            }
        }
    }
}
