/*
 * Builds a horizontally scrolling row of category tabs with a countdown badge laid over it.
 * setCategoryList inflates one item per category, tags each with its index, then calls
 * loadCountDown. Taps and setCurrentItem both push the chosen category into every item through
 * setCheckState, and taps also report the index and category to the OnTabSelectedListener. The tab
 * row and the badge share one FrameLayout, so the badge floats above the tabs rather than taking a
 * slot in the row. setCategoryList must run before setCurrentItem, which reads the stored list.
 */
package com.minovex.sandbox.ui.square.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.DensityUtil;
import com.minovex.sandbox.util.common.ScreenUtil;
import com.minovex.sandbox.common.event.CountDownTimeEvent;
import com.minovex.sandbox.common.http.request.HttpRequest.ResponseCallback;
import com.minovex.sandbox.common.receiver.AlarmReceiver;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.square.SquareNewPicCoundDownManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 广场顶部分类标签
 */

public class SquareTabLayout extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Holds the tab items in order, so child index i matches index i of categories.
     */
    private LinearLayout tabContainer;
    private FrameLayout container;
    private List<PixelCategory> categories;
    private OnTabSelectedListener listener;
    /**
     * Starts hidden, and only loadCountDown shows it once a positive publish time arrives.
     */
    private SquareCountDownView countDownView;
    private Bitmap placeholderBitmap;

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public SquareTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        container = new FrameLayout(context);
        container.addView(tabContainer);
        countDownView = new SquareCountDownView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dp2px(context, 30.0F);
        layoutParams.topMargin = DensityUtil.dp2px(context, 6.0F);
        countDownView.setVisibility(View.GONE);
        // The badge is added after the tab row, so it draws on top of the row, 30dp from the left
        // and 6dp from the top.
        container.addView(countDownView, layoutParams);
        addView(container);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the placeholder is decoded at its own pixel size without density
        // scaling. This single bitmap is then handed to every tab item.
        options.inScaled = false;
        placeholderBitmap = BitmapFactory.decodeResource(App.instance.getResources(), R.drawable.ic_square_tab_ph, options);
    }

    public void setCategoryList(List<PixelCategory> categories) {
        this.categories = categories;
        // Old tabs are removed first, so repeated calls replace the row instead of appending to
        // it.
        tabContainer.removeAllViews();
        int gap = (int) getResources().getDimension(R.dimen.square_toolbar_item_gap);
        int width = (int) getResources().getDimension(R.dimen.square_toolbar_item_width);
        int mt = (int) getResources().getDimension(R.dimen.square_toolbar_item_mt);
        int mb = (int) getResources().getDimension(R.dimen.square_toolbar_item_mb);
        for (int i = 0; i < categories.size(); i++) {
            PixelCategory category = categories.get(i);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(App.instance).inflate(R.layout.include_square_tab_item, null, false);
            // This index tag is what onClick reports as tabPos.
            viewGroup.setTag(i);
            SquareTabItemView itemView = viewGroup.findViewById(R.id.itemView);
            itemView.setData(category, placeholderBitmap);
            viewGroup.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = gap;
            params.topMargin = mt;
            params.bottomMargin = mb;
            // Every tab gets a left gap but only the last also gets a right gap, so n tabs end up
            // with n+1 equal gaps.
            if (i == categories.size() - 1) {
                params.rightMargin = gap;
            }
            tabContainer.addView(viewGroup, params);
            // Only the first tab gets setCheckState here, with its own category, as the initial
            // selection.
            if (i == 0) {
                itemView.setCheckState(category);
            }
        }
        // Each call starts a fresh countdown request.
        loadCountDown();
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the inflated item root. It must be a CardView whose first child is
        // the SquareTabItemView, or these casts throw.
        CardView cardView = (CardView) view;
        View child = cardView.getChildAt(0);
        SquareTabItemView itemView = (SquareTabItemView) child;
        // Every tab, not only the clicked one, receives the clicked category.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) tabContainer.getChildAt(i);
            View view1 = group.getChildAt(0);
            SquareTabItemView itemView1 = (SquareTabItemView) view1;
            itemView1.setCheckState(itemView.getCategory());
        }
        if (listener != null) {
            listener.onTabSelected((int) view.getTag(), itemView.getCategory());
        }


    }

    public List<PixelCategory> getCategoryList() {
        return categories;
    }

    public void setCurrentItem(int position) {
        // Only the upper bound is checked. The position must also be non-negative, and the
        // categories must already be set.
        if (position < categories.size()) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                ViewGroup group = (ViewGroup) tabContainer.getChildAt(i);
                View view1 = group.getChildAt(0);
                SquareTabItemView itemView1 = (SquareTabItemView) view1;
                itemView1.setCheckState(categories.get(position));
            }

            int gap = (int) getResources().getDimension(R.dimen.square_toolbar_item_gap);
            int width = (int) getResources().getDimension(R.dimen.square_toolbar_item_width);
            // Centres the tab on screen: its start offset (width + gap) * position, minus half of
            // the screen space left beside one tab. With width 100, gap 10, screen 1080 and
            // position 5 this gives 550 - 490 = 60. For the first tabs the result goes negative,
            // and the row stays at its start.
            smoothScrollTo((width + gap) * position - (ScreenUtil.getScreenWidth(App.instance) - width) / 2, 0);
        }
    }


    public void loadCountDown() {
        SquareNewPicCoundDownManager manager = new SquareNewPicCoundDownManager();
        manager.getData(new ResponseCallback() {
            @Override
            public void onSuccess(boolean isCache, String json) {
                try {
                    // A missing or non-numeric last_publish_time throws into the catch, which
                    // leaves the badge hidden.
                    JSONObject jsonObject = new JSONObject(json);
                    long last_publish_time = jsonObject.getLong("last_publish_time");
                    // Zero or negative times are ignored. A positive time is broadcast, drives the
                    // badge, schedules alarm 1 and reveals the badge. isCache is not checked, so
                    // cached and fresh replies act the same.
                    if (last_publish_time > 0) {
                        EventBus.getDefault().post(new CountDownTimeEvent(last_publish_time));
                        countDownView.setEndTime(last_publish_time);
                        AlarmReceiver.scheduleAlarm(App.instance, 1, last_publish_time);
                        countDownView.setVisibility(VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures and errors do nothing, so the badge keeps its previous visibility.
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onError(String mag) {
            }
        });
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int tabPos, PixelCategory category);
    }
}
