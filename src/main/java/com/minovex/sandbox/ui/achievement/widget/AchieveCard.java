/*
 * Card that shows one achievement group as a horizontal pager of level pages, backed by
 * AchievePageAdapter, above a row of star icons with one star per level. initViews builds the
 * layout and a fixed pool of 14 stars once, at construction. bindItem then creates a fresh page
 * adapter, colours the stars from the level states and jumps to the group's current level.
 * refreshItem, showNextPage and setOnPagerClickListener act on the adapter made by bindItem, so
 * they belong after it, and the click listener has to be set again after every bindItem.
 */
package com.minovex.sandbox.ui.achievement.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.utils.base.ContextUtils;

import achieve.AchieveGroup;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchieveCard extends CardView {
    private ViewPager2 pager;
    private ImageView[] stars;
    private AchieveGroup item;

    private AchievePageAdapter adapter;

    public AchieveCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AchieveCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }



    /**
     * Picks the tablet or phone layout and fills linear_stars with 14 yellow stars of equal size
     * and side margins. setupStars later decides which stars show and in which colour.
     */
    private void initViews(Context context) {
        Resources res = context.getResources();
        setCardElevation(0);
        setRadius(res.getDimensionPixelSize(R.dimen.s6));
        setCardBackgroundColor(0xFFFFFFFF);

        boolean isTablet = ContextUtils.isTablet(context);
        if (isTablet) {
            inflate(context, R.layout.view_achieve_card_tablet, this);
        } else {
            inflate(context, R.layout.view_achieve_card, this);
        }

        pager = findViewById(R.id.viewPager);
        LinearLayout linearStars = findViewById(R.id.linear_stars);
        // create stars
        stars = new ImageView[14];
        int starSize = res.getDimensionPixelSize(R.dimen.s15);
        int starMargin = res.getDimensionPixelSize(R.dimen.s4);
        // The pool size is fixed at 14, so a group with more than 14 levels shows stars only for
        // its first 14.
        for (int i = 0; i < 14; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(starSize, starSize);
            lp.leftMargin = starMargin;
            lp.rightMargin = starMargin;
            ImageView star = new ImageView(context);
            linearStars.addView(star, lp);
            stars[i] = star;
            star.setImageResource(R.drawable.ic_star_achieve_yellow);
            if (isTablet) {
                // These are the params addView attached, so doubling scales the star itself, e.g.
                // a 40px star becomes 80px; the margins are not doubled.
                ViewGroup.LayoutParams layoutParams = star.getLayoutParams();
                layoutParams.width = layoutParams.width * 2;
                layoutParams.height = layoutParams.height * 2;
                star.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * levels must be non-null. Example: 5 levels with states {1,1,0,0,0} give stars 0–1 yellow,
     * stars 2–4 gray and stars 5–13 GONE.
     */
    private void setupStars(AchieveLevelBean[] levels) {
        int count = levels.length;
        int starCount = stars.length;
        for (int i = 0; i < starCount; i++) {
            if (i < count) {
                stars[i].setVisibility(View.VISIBLE);
                stars[i].setImageResource(levels[i].state == 0 ? R.drawable.ic_star_achieve_gray : R.drawable.ic_star_achieve_yellow);
            } else {
                stars[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new adapter is built on every call, so a recycled card drops its old adapter and click
     * listener. The caller has to attach the listener again afterwards.
     */
    public void bindItem(AchieveGroup item) {
        this.item = item;

        int type = item.type;
        AchieveLevelBean[] levels = item.levels;
        int highlightLevel = item.currentLevel;

        adapter = new AchievePageAdapter(type);
        adapter.setLevels(levels);
        adapter.setHighlightLevel(highlightLevel);
        pager.setAdapter(adapter);
        setupStars(levels);

        int pageIndex = item.currentLevel;
        // A currentLevel of 0 makes no jump. A value such as 3 moves straight to the fourth page
        // without animation, which fires any registered page-change callback.
        if (pageIndex != 0) {
            pager.setCurrentItem(pageIndex, false);
        }

    }

    /**
     * The argument is used as a page position, so only that page is rebound. The highlight level
     * stored in the adapter stays unchanged.
     */
    public void refreshItem(int highlightLevel) {
        if(adapter != null) {
            adapter.notifyItemChanged(highlightLevel);
        }
    }

    /**
     * Moves one page forward with animation and stops at the last page. With 5 pages and page 4
     * showing, nothing happens. It does nothing before bindItem.
     */
    public void showNextPage() {
        if(adapter != null) {
            int currentItem = pager.getCurrentItem();
            if(currentItem < adapter.getItemCount() - 1) {
                pager.setCurrentItem(currentItem + 1, true);
            }
        }
    }

    public AchieveGroup getItem() {
        return item;
    }

    public ViewPager2 getViewPager() {
        return pager;
    }

    public void setOnPagerClickListener(AchievePageAdapter.OnPageClickListener clickListener) {
        this.adapter.setClickListener(clickListener);
    }
}
