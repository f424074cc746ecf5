/*
 * Drives a network status panel inside a given root view, holding a loading indicator and a retry
 * button. showState picks which one to display from the current connectivity, and a retry click is
 * forwarded to the listener set by setRetryListener. clear drops every view and listener
 * reference, so later showState calls do nothing.
 */
package app.core;

import android.view.View;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.NetworkUtils;
import com.wang.avi.AVLoadingIndicatorView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class NetworkRetryView {
    private View view;
    private View retryView;
    private AVLoadingIndicatorView loadingView;
    private RetryListener listener;

    public interface RetryListener {
        void onRetry ();
    }

    public NetworkRetryView (View root) {
        // A null root leaves every field null, so showState returns -1 and the click listener is
        // never bound.
        if (root == null) return;
        view = root;
        retryView = root.findViewById(R.id.network_retry);
        loadingView = (AVLoadingIndicatorView) root.findViewById(R.id.network_loading);
        bindRetryClick();
    }

    private void bindRetryClick () {
        if (!isViewsBound()) return;
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction or
                // removed by clear.
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    public void clear () {
        view = null;
        loadingView = null;
        listener = null;
        retryView = null;
    }

    /**
     * Returns 1 when the loading indicator is shown, 0 when the retry button is shown for a
     * missing network, and -1 otherwise: unbound views, or checkNetwork false, which hides the
     * whole panel.
     */
    public int showState (boolean checkNetwork) {
        if (isViewsBound()) {
            if (checkNetwork) {
                if (NetworkUtils.isNetworkAvailable(App.application)) {
                    showLoading ();
                    return 1;
                } else {
                    showRetry();
                    return 0;
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
        return -1;
    }

    /**
     * Does not check the bound views, so it must only be called while the views are set, that is
     * before clear.
     */
    public void showLoading () {
        view.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    public void showRetry () {
        showRetryView (true);
    }

    public void showRetryView (boolean showRetry) {
        view.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    private boolean isViewsBound () {
        return view != null && retryView != null && loadingView != null;
    }

    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }
}
