/*
 * Wraps a purchases-updated listener so each update is forwarded through
 * BaseListener.runOnUiThread instead of directly.
 */
package com.drarania.purchase.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class PurchasesUpdatedListenerProxy extends BaseListener implements PurchasesUpdatedListener {

    private PurchasesUpdatedListener mPurchasesUpdatedListener;

    public PurchasesUpdatedListenerProxy(PurchasesUpdatedListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        // Updates are dropped when no listener was given.
        if (mPurchasesUpdatedListener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The purchases list reference is passed on as received, null included, so the
                // receiver also sees any change made to that list before the Runnable runs.
                mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
            }
        });
    }
}
