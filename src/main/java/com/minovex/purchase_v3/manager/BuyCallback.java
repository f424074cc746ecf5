package com.minovex.purchase_v3.manager;

import com.android.billingclient.api.l;

/**
 * Outcome of a Client.buy() call; some paths call neither method.
 */
public interface BuyCallback {
  void onSuccess(l purchase);

  void onFail(Error error);
}
