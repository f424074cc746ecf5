/*
 * Shows a subscription offer screen: its close button finishes the host activity and its buy
 * button starts a lifetime purchase. onCreate logs a show event with the caller's source and image
 * id. onCreateView registers on EventBus and onDestroyView unregisters, so a billing success event
 * finishes the activity only while the view exists. The source is kept in a static field that
 * getFromSource reads.
 */
package com.minovex.sandbox.ui.subscription;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.lib.analytics.Analytics;
import com.minovex.sandbox.common.event.BillingSucceedEvent;
import com.minovex.sandbox.common.billing.PurchaseManager;
import com.minovex.sandbox.common.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionFragment extends BaseFragment implements View.OnClickListener {


    private View rootView;
    /**
     * Static, so it holds the source of the last instance created and outlives the fragment.
     */
    private static String fromSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the bundle stays empty, but the show event is still logged.
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
            bundle.putString("position", fromSource);
            bundle.putString("img_id", getArguments().getString("pixel_image"));
        }
        Analytics.logEvent("v_subscription", Analytics.category, "show", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.buy).setOnClickListener(this);
        // Paints the whole host window white, not just this fragment.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return rootView;
    }

    /**
     * Callers put "from" and "pixel_image" into data, and onCreate reads both.
     */
    public static SubscriptionFragment newInstance(Bundle data) {
        SubscriptionFragment mInstance = new SubscriptionFragment();
        mInstance.setArguments(data);
        return mInstance;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                Analytics.logEvent("v_subscription", Analytics.category, "close");
                getActivity().finish();
                break;
            case R.id.buy:
                Analytics.logEvent("v_subscription", Analytics.category, "continue");
                // The outcome comes back later as a BillingSucceedEvent.
                PurchaseManager.getInstance().purchase(getActivity(), "lifetime");
                break;
        }
    }

    /**
     * Delivered on the main thread because it finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent billingSucceedEvent) {
        getActivity().finish();
    }

    public static String getFromSource() {
        // Falls back to "unknow" when no instance has set a source or the "from" argument was
        // absent.
        return fromSource == null ? "unknow" : fromSource;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
