/*
 * Callback for billing events: purchase-list updates with a status code, and the outcome of
 * consuming one purchase token.
 */
package com.minovex.purchase.model;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface IPurchasesUpdated {

    void onPurchasesUpdated(int status, List<Purchase> purchases);

    void onConsumeFinished(@NonNull BillingResult billingResult, @NonNull String purchaseToken);

}
