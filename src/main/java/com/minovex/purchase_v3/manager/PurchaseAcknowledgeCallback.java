/*
 * Receives the outcome of acknowledging one purchase and finishes the matching buy request on the
 * same BuyParams. An OK response reports the purchase as successful. Any other code reports a
 * failure that carries that response code and the billing library's debug message.
 */
package com.minovex.purchase_v3.manager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Built by Client for an inapp purchase that is not acknowledged yet: the pending buy is resolved
 * only when the acknowledgement answers.
 */
final class PurchaseAcknowledgeCallback implements Client.AcknowledgeCallback {
  private final Client.BuyParams buyParams;
  private final Purchase purchase;

  PurchaseAcknowledgeCallback(Client.BuyParams buyParams, Purchase purchase) {
    this.buyParams = buyParams;
    this.purchase = purchase;
  }

  @Override
  public void onResult(BillingResult billingResult) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      buyParams.callbackSuccess(purchase);
    } else {
      buyParams.callbackFail(Error.create(billingResult.getResponseCode(), billingResult.getDebugMessage()));
    }
  }
}
