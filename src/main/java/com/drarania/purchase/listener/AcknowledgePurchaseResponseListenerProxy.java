/*
 * Wraps a Play Billing acknowledge listener so its callback is handed to
 * BaseListener.runOnUiThread instead of being called directly.
 */
package com.drarania.purchase.listener;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class AcknowledgePurchaseResponseListenerProxy extends BaseListener implements AcknowledgePurchaseResponseListener {

    private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener;

    public AcknowledgePurchaseResponseListenerProxy(AcknowledgePurchaseResponseListener listener) {
        mAcknowledgePurchaseResponseListener = listener;
    }

    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        // With no wrapped listener the response is dropped silently; the result parameter is final
        // so the anonymous Runnable can capture it.
        if (mAcknowledgePurchaseResponseListener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAcknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }
}
