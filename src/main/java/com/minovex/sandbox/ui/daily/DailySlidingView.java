/*
 * Inflates a layout holding a vertical RecyclerView backed by a DailyStripAdapter and a close
 * button. Both constructors end in initView, which wires the list and the button's click. Closing
 * only posts the event; hiding the drawer is left to its subscribers. setDailySlidingData hands
 * new data to the adapter and refreshes every row.
 */
package com.minovex.sandbox.ui.daily;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.event.CloseDrawerEvent;

import com.minovex.sandbox.model.daily.DailyData;

import sandbox.pixel.number.coloring.book.page.art.free.R;


import daily.ui.DailyStripAdapter;

/**
 * Vertical list of daily strips with a close button that posts a CloseDrawerEvent.
 */
@Deprecated
public class DailySlidingView extends FrameLayout {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    public DailyStripAdapter adapter;

    public DailySlidingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Routes the two-argument constructor through the three-argument one, so initView runs
        // exactly once.
        this(context, attrs,-1);
    }
    private void initView(Context context)
    {
        View layout = LayoutInflater.from(context).inflate(R.layout.view_daily_sliding,this);
        recyclerView = layout.findViewById(R.id.recycler_view_slide);
        closeButton = layout.findViewById(R.id.img_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
            RecyclerView.VERTICAL,false);
        // The adapter is created once per view and kept in a public field, so callers can reach it
        // directly.
        adapter = new DailyStripAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }
    private static void onCloseClick(View view) {
        EventBus.getDefault().post(new CloseDrawerEvent());
    }

    public void setDailySlidingData(DailyData data)
    {
        // After the data is swapped, notifyDataSetChanged rebinds every row rather than animating
        // individual changes.
        adapter.updateData(data);
        adapter.notifyDataSetChanged();
    }

    public DailySlidingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
