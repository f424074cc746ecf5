/*
 * Shows the activity list in a vertical RecyclerView, fetched once per created view after the page
 * becomes visible. onVisible logs a show event and posts loadActivities 300 ms later on the main
 * handler. A successful response is parsed, reordered so the fixed-id entry comes first, then
 * handed to ActivitiesAdapter and redrawn. The reordering is skipped once the adapter has stored
 * the click flag for that entry. Both failure callbacks end loading in the error state.
 */
package com.minovex.sandbox.ui.activities;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.base.analytics.Analytics;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.common.ItemSpacingConfig;
import com.minovex.sandbox.common.http.request.HttpRequest.ResponseCallback;
import com.minovex.sandbox.common.ui.BaseLoadDataFragment;
import com.minovex.sandbox.model.activities.ActivitiesData;
import com.minovex.sandbox.model.activities.ActivitiesItem;
import com.minovex.sandbox.model.activities.ActivitiesListManager;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesFragment extends BaseLoadDataFragment {
    //activities view
    private View rootView;
    private RecyclerView recyclerView2;
    private ActivitiesAdapter adapter;
    /**
     * Reset to false in createContentView so each newly created view fetches again.
     */
    private boolean dataRequested;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_activities, container, false);
        initRecyclerView();
        dataRequested = false;
        return rootView;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Analytics.logEvent(Analytics.PAGE_ACTIVITY, Analytics.EVENT, "show");
        // loadActivities rechecks that the fragment is ready because it runs 300 ms later, when
        // the view may already be gone.
        App.mainHandler.postDelayed(this::loadActivities, 300);
    }

    private void loadActivities() {
        // dataRequested is set before the request and cleared only when the view is recreated. The
        // list is fetched at most once per view, even after a failure.
        if (dataRequested || !FragmentUtils.isFragmentReady(this)) {
            return;
        }
        dataRequested = true;
        new ActivitiesListManager().getDetailsInfo(new ResponseCallback() {
            @Override
            public void onSuccess(boolean successful, String details) {
                ActivitiesData data = JsonUtil.fromJson(details, ActivitiesData.class);
                // ActivitiesAdapter.onClick writes this flag when the fixed-id entry is tapped;
                // until then that entry is moved to the front of every loaded list.
                if (!PrefsUtil.getBoolean("key_activities_like_us_click", false)) {
                    data.setExlinkList(promoteLikeUsItem(data.getExlinkList()));
                }
                // setItems does not notify on its own, so the full redraw on the next line is
                // required for the new list to appear.
                adapter.setItems(data.getExlinkList());
                adapter.notifyDataSetChanged();
                // false here and true in the failure and error callbacks tell finishLoad whether
                // the load succeeded.
                finishLoad(false);
            }

            @Override
            public void onFailure(String error) {
                finishLoad(true);
            }

            @Override
            public void onError(String error) {
                finishLoad(true);
            }
        });

    }

    // Moves the "like us" item to the front of the list.
    private List<ActivitiesItem> promoteLikeUsItem(List<ActivitiesItem> items) {
        // Builds a new list and removes the match from the input list itself, keeping the others
        // in order: [A, X, B] with X matching becomes [X, A, B]; with no match the result is a
        // same-order copy.
        List<ActivitiesItem> newItems = new ArrayList<>();
        ActivitiesItem likeUsItem = null;
        for (int i = 0; i < items.size(); i++) {
            if ("5ca5f511f5ca08000193dcac".equals(items.get(i).getId())) {
                likeUsItem = items.get(i);
                items.remove(i);
            }
        }
        if (likeUsItem != null) {
            newItems.add(likeUsItem);
        }
        for (int i = 0; i < items.size(); i++) {
            newItems.add(items.get(i));
        }
        return newItems;
    }

    private void initRecyclerView() {
        recyclerView2 = rootView.findViewById(R.id.recyclerView);
        adapter = new ActivitiesAdapter();
        recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the first row gets top spacing, so the gap between rows comes from each
                // row's bottom spacing alone.
                outRect.top = position == 0 ? ItemSpacingConfig.SPACING_EDGE : 0;
                outRect.bottom = ItemSpacingConfig.SPACING_EDGE;
                outRect.left = ItemSpacingConfig.SPACING_SMALL;
                outRect.right = ItemSpacingConfig.SPACING_SMALL;
            }
        });

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(recyclerView2.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2.setAdapter(adapter);

    }

    /**
     * Left empty; the list is fetched through onVisible and loadActivities instead.
     */
    @Override
    protected void onLoadData() {
    }

    /**
     * Returns a fragment with no arguments; all of its state is built in createContentView.
     */
    public static ActivitiesFragment initNetworkIndicator() {
        return new ActivitiesFragment();
    }
}
