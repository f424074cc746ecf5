/*
 * Wraps a consume listener and re-posts its callback through BaseListener.runOnUiThread.
 */
package com.drarania.purchase.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public class ConsumeResponseListenerProxy extends BaseListener implements ConsumeResponseListener {

    private ConsumeResponseListener mConsumeResponseListener;

    public ConsumeResponseListenerProxy(ConsumeResponseListener consumeResponseListener) {
        mConsumeResponseListener = consumeResponseListener;
    }

    @Override
    public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
        // Without a wrapped listener the result is discarded; otherwise both the result and the
        // purchase token are captured and passed on unchanged.
        if (mConsumeResponseListener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
            }
        });
    }
}
