/*
 * Styles a TabLayout and places a count label next to its first tab's title. setupTabs colours the
 * indicator and the tab text and widens the first tab's end padding to make room for the label.
 * createInProgressCountView builds a hidden FrameLayout holding the label and adds it to the given
 * RelativeLayout at the title's measured right edge. That edge is stored as a fixed left margin,
 * so later relayouts of the tabs do not move the label.
 */
package app.mywork;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.minovex.sandbox.utils.base.DensityUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Looks of the my-works tabs, and the in-progress count shown after the first tab's title.
 */
public class MyWorkTabHelper {

    /**
     * Room kept at the end of the first tab for the count, e.g. "(12)".
     */
    private static final float COUNT_ROOM_DP = 32f;

    public static void setupTabs(TabLayout tabLayout) {
        Context context = tabLayout.getContext();
        // Selected text and the indicator share the accent colour; unselected text uses the same
        // grey as the count.
        int accent = ContextCompat.getColor(context, R.color.tabIndicatorColor);
        tabLayout.setSelectedTabIndicatorColor(accent);
        tabLayout.setTabTextColors(Color.parseColor("#999999"), accent);
        TabLayout.Tab first = tabLayout.getTabAt(0);
        if (first != null) {
            View v = first.view;
            // Only the end padding grows, by COUNT_ROOM_DP converted to pixels; the other three
            // sides keep their current values.
            ViewCompat.setPaddingRelative(v, ViewCompat.getPaddingStart(v), v.getPaddingTop(),
                    ViewCompat.getPaddingEnd(v) + DensityUtils.dpToPx(context, COUNT_ROOM_DP), v.getPaddingBottom());
        }
    }

    /**
     * Adds the count text to the toolbar container, just after the first tab's title, and returns
     * it. Its parent starts hidden; the caller shows it once there is a count. Needs the tabs to
     * be laid out.
     */
    public static TextView createInProgressCountView(TabLayout tabLayout, RelativeLayout container) {
        Context context = tabLayout.getContext();
        TextView countView = new TextView(context);
        countView.setTextSize(13);
        countView.setTextColor(Color.parseColor("#999999"));

        FrameLayout holder = new FrameLayout(context);
        holder.addView(countView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The margin is a snapshot of positions taken at this call.
        params.leftMargin = titleRight(tabLayout, container);
        container.addView(holder, params);
        return countView;
    }

    /**
     * Right edge of the first tab's title in container coordinates, or of the whole tab when the
     * title view is not found.
     */
    private static int titleRight(TabLayout tabLayout, View container) {
        TabLayout.Tab first = tabLayout.getTabAt(0);
        if (first == null) {
            // With no first tab, the count sits at the container's left edge.
            return 0;
        }
        View target = first.view;
        // The first visible TextView child of the tab view is taken as the title.
        for (int i = 0; i < first.view.getChildCount(); i++) {
            View child = first.view.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                target = child;
                break;
            }
        }
        int[] targetLocation = new int[2];
        int[] containerLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        container.getLocationInWindow(containerLocation);
        // Both positions are window coordinates, so their difference is relative to the container;
        // a title at x 40 and 60 wide, in a container at x 10, gives 90.
        return targetLocation[0] + target.getWidth() - containerLocation[0];
    }
}
