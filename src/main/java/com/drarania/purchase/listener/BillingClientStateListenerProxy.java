/*
 * Wraps a billing connection-state listener and forwards both setup-finished and disconnect events
 * through BaseListener.runOnUiThread rather than calling them directly.
 */
package com.drarania.purchase.listener;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class BillingClientStateListenerProxy extends BaseListener implements BillingClientStateListener {

    private BillingClientStateListener mBillingClientStateListener;

    public BillingClientStateListenerProxy(BillingClientStateListener billingClientStateListener) {
        mBillingClientStateListener = billingClientStateListener;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A null wrapped listener makes both callbacks no-ops, so building the proxy with null is
        // tolerated.
        if (mBillingClientStateListener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClientStateListener.onBillingServiceDisconnected();
            }
        });
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        if (mBillingClientStateListener == null) {
            return;
        }
        // The BillingResult is captured by the Runnable and delivered unchanged, so the listener
        // reads the response code from the same object the billing client passed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClientStateListener.onBillingSetupFinished(billingResult);
            }
        });
    }
}
