/*
 * Wraps a SKU details listener and forwards its response through BaseListener.runOnUiThread.
 */
package com.drarania.purchase.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class SkuDetailsResponseListenerProxy extends BaseListener implements SkuDetailsResponseListener {

    private SkuDetailsResponseListener mSkuDetailsResponseListener;

    public SkuDetailsResponseListenerProxy(SkuDetailsResponseListener skuDetailsResponseListener) {
        mSkuDetailsResponseListener = skuDetailsResponseListener;
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        // A null wrapped listener turns the response into a no-op.
        if (mSkuDetailsResponseListener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The details list is handed over by reference as received, null included, with no
                // filtering or copying here.
                mSkuDetailsResponseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
            }
        });
    }
}
