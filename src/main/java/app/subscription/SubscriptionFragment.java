/*
 * Full-screen purchase fragment. On create it logs a show event built from the "from" and
 * "pixel_image" arguments; its view wires the close and buy buttons, and its activity is finished
 * on close or on a BillingSucceededEvent. It registers on EventBus in onCreateView and unregisters
 * in onDestroyView, so billing events reach it only while its view exists. source is static, so
 * getSource reports the origin of the most recent fragment created with arguments.
 */
package app.subscription;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.core.PurchaseManager2;

import app.core2.EventLogger;

import app.model.BillingSucceededEvent;

import com.minovex.sandbox.common.ui.VisibleFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class SubscriptionFragment extends VisibleFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Shared by all instances. It stays null until a fragment with arguments is created, and keeps
     * the latest value after that.
     */
    private static String source = null;

    public static SubscriptionFragment newInstance(Bundle args) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.buy) {
            if (id == com.smaato.sdk.R.id.close) {
                EventLogger.logEventWithParams("v_subscription", "action", "close");
                getActivity().finish();
            }
        } else {
            EventLogger.logEventWithParams("v_subscription", "action", "continue");
            PurchaseManager2.getInstance().buySku(getActivity(), "lifetime");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the bundle stays empty, but the show event is still logged.
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            source = getArguments().getString("from");
            bundle.putString("position", source);
            bundle.putString("img_id",getArguments().getString("pixel_image"));
        }

        EventLogger.logEventAsync("v_subscription", "action", "show", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        rootView.findViewById(com.smaato.sdk.R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.buy).setOnClickListener(this);

        // Sets the hosting window's background to white behind the layout.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public static String getSource() {
        // Falls back to the literal "unknow" until a source has been recorded.
        if(source == null) {
            return "unknow";
        } else {
            return source;
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread even if billing reports from
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent e) {
        getActivity().finish();
    }
}
