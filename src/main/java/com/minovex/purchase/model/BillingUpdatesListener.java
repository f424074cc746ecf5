/*
 * Callback contract for billing code to report a consumed token's result, purchase updates with a
 * type and error code, and client setup completion.
 */
package com.minovex.purchase.model;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {
    void onConsumeFinished(String token, BillingResult result);

    void onPurchasesUpdated(int type, List<Purchase> purchases, int errorCode);

    void onBillingClientSetupFinished();
}
