/*
 * Receives the outcome of one Client.buy call: the matched purchase or an Error.
 */
package com.minovex.purchase_v3.manager;

import com.android.billingclient.api.Purchase;

public interface BuyCallback {
  void onSuccess(Purchase purchase);

  void onFail(Error error);
}
