package com.minovex.purchase_v3.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.android.billingclient.api.b;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;

import java.util.List;
import java.util.Stack;

/**
 * Connection results are posted to the main-thread handler, so the connection state fields are
 * only written there.
 */
public class Client implements e_2, o {
  private static final int CONNECTION = 1;
  private static final int CONNECTION_CYCLE = 30000;
  private static final int CONNECTION_LONG_CYCLE = 120000;
  // minimum time between two reported successful connections
  private static final long FREQUENCY_LIMIT = 10000L;
  private final c_2 billingClient;
  /**
   * -1000 before any setup result, -999 after a disconnect, otherwise the last setup code; 0 means
   * connected.
   */
  private int billingConnectionCode = -1000;
  /**
   * Last in, first out: every purchase result or failure resolves the most recent buy() call.
   */
  private final Stack<BuyParams> buyParamsStack;
  private ConnectedCallback connectedCallback;
  private final SparseArray<Error> errorCodeSparseArray;
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == CONNECTION) {
        billingClient.j(Client.this);
      }
    }
  };
  private long lastConnectionTime;
  private int retryCount = 0;

  public Client(Context context, ConnectedCallback connectedCallback) {
    this.connectedCallback = connectedCallback;
    buyParamsStack = new Stack<>();
    errorCodeSparseArray = new SparseArray<>();
    errorCodeSparseArray.put(Error.SERVICE_TIMEOUT.getCode(), Error.SERVICE_TIMEOUT);
    errorCodeSparseArray.put(Error.FEATURE_NOT_SUPPORTED.getCode(), Error.FEATURE_NOT_SUPPORTED);
    errorCodeSparseArray.put(Error.SERVICE_DISCONNECTED.getCode(), Error.SERVICE_DISCONNECTED);
    errorCodeSparseArray.put(Error.USER_CANCELED.getCode(), Error.USER_CANCELED);
    errorCodeSparseArray.put(Error.SERVICE_UNAVAILABLE.getCode(), Error.SERVICE_UNAVAILABLE);
    errorCodeSparseArray.put(Error.BILLING_UNAVAILABLE.getCode(), Error.BILLING_UNAVAILABLE);
    errorCodeSparseArray.put(Error.ITEM_UNAVAILABLE.getCode(), Error.ITEM_UNAVAILABLE);
    errorCodeSparseArray.put(Error.DEVELOPER_ERROR.getCode(), Error.DEVELOPER_ERROR);
    errorCodeSparseArray.put(Error.ERROR.getCode(), Error.ERROR);
    errorCodeSparseArray.put(Error.ITEM_ALREADY_OWNED.getCode(), Error.ITEM_ALREADY_OWNED);
    errorCodeSparseArray.put(Error.ITEM_NOT_OWNED.getCode(), Error.ITEM_NOT_OWNED);
    c_2.a builder = c_2.g(context);
    builder.b();
    builder.c(this);
    this.billingClient = builder.a();
    this.billingClient.j(this);
  }

  /**
   * Codes with no mapped constant get createUnknown; with no pending purchase nothing is reported.
   */
  private void callbackFail(int code) {
    Error error = errorCodeSparseArray.get(code);
    if (error == null) {
      error = Error.createUnknown(code);
    }
    if (!buyParamsStack.isEmpty()) {
      buyParamsStack.pop().callbackFail(error);
    }
  }

  private void retryConnection() {
    retryConnection(CONNECTION_CYCLE);
  }

  public void acknowledgePurchase(String token) {
    acknowledgePurchase(token, null);
  }

  public void buy(Activity activity, p skuDetails, f_2 billingFlowParams, BuyCallback buyCallback) {
    BuyParams buyParams = new BuyParams(skuDetails, buyCallback);
    // Pushed before launching so that a failed launch below pops this same entry.
    buyParamsStack.push(buyParams);
    h_2 billingResult = this.billingClient.f(activity, billingFlowParams);
    PurchaseManager.log("send buy code:" + billingResult.b() + "  " + billingResult.a());
    if (billingResult.b() != 0 && !buyParamsStack.isEmpty()) {
      callbackFail(billingResult.b());
    }
  }

  public void consumeAsync(String purchaseToken, j_2 consumeResponseListener) {
    i_2.a builder = i_2.b();
    builder.b(purchaseToken);
    i_2 consumeParams = builder.a();
    this.billingClient.b(consumeParams, consumeResponseListener);
  }

  public int getBillingConnectionCode() {
    return billingConnectionCode;
  }

  public boolean isConnectionSuccess() {
    return billingConnectionCode == 0;
  }

  public void onBillingServiceDisconnected() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Reports the previous code before it is overwritten with -999, and schedules a reconnect
        // in 30 s.
        PurchaseManager.log("onBillingServiceDisconnected try retry :" + retryCount++);
        connectedCallback.onFail(Error.create(billingConnectionCode, "disconnected"));
        retryConnection();
        billingConnectionCode = -999;
      }
    };
    this.handler.post(runnable);
  }

  public void onBillingSetupFinished(h_2 billingResult) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        retryCount = 0;
        PurchaseManager.log("connect to google play success onBillingSetupFinished:" + billingResult.b());
        billingConnectionCode = billingResult.b();
        if (billingConnectionCode == 0) {
          // lastConnectionTime starts at 0, so the first success is always reported; later ones
          // within 10 s of the last reported one are dropped.
          long elapsed = System.currentTimeMillis() - lastConnectionTime;
          if (elapsed > FREQUENCY_LIMIT) {
            connectedCallback.onSuccess();
            lastConnectionTime = System.currentTimeMillis();
          }
        } else {
          Error error = errorCodeSparseArray.get(billingConnectionCode);
          if (error == null) {
            error = Error.createUnknown(billingConnectionCode);
          }
          connectedCallback.onFail(error);
          // BILLING_UNAVAILABLE is never retried; any other failure retries after 120 s.
          if (billingConnectionCode != Error.BILLING_UNAVAILABLE.getCode()) {
            retryConnection(CONNECTION_LONG_CYCLE);
          }
        }
      }
    };
    this.handler.post(runnable);
  }

  public void onPurchasesUpdated(h_2 billingResult, List<l> purchases) {
    PurchaseManager.log("onPurchasesUpdated code: " + billingResult.b() + "  " + billingResult.a());
    if (billingResult.b() == 0) {
      // A zero code with no purchases returns without popping, so the pending entry stays on the
      // stack.
      if (purchases == null || purchases.size() == 0) {
        return;
      }
      if (buyParamsStack.isEmpty()) {
        return;
      }
      // Only the newest pending entry is resolved; if no purchase matches its e(), its callback is
      // never called.
      BuyParams buyParams = buyParamsStack.pop();
      p skuDetails = buyParams.skuDetails;
      for (l purchase : purchases) {
        if (purchase.e().contains(skuDetails.e())) {
          if ("inapp".equals(skuDetails.f())) {
            // No success is reported here for an unacknowledged inapp purchase; buyParams and the
            // purchase go to a with the acknowledgement.
            if (!purchase.f()) {
              AcknowledgeCallback purchaseAcknowledgeCallback = new a(buyParams, purchase);
              acknowledgePurchase(purchase.d(), purchaseAcknowledgeCallback);
              break;
            }
            buyParams.callbackSuccess(purchase);
            return;
          } else {
            // Other types are acknowledged without waiting for the result, and success is reported
            // at once.
            if (!purchase.f()) {
              acknowledgePurchase(purchase.d(), null);
            }
            buyParams.callbackSuccess(purchase);
            return;
          }
        }
      }
      return;
    }
    // Any nonzero code fails the newest pending purchase.
    callbackFail(billingResult.b());
  }

  l.a queryPurchases(String skuType) {
    return this.billingClient.h(skuType);
  }

  void querySkuDetailsAsync(q params, r skuDetailsResponseListener) {
    this.billingClient.i(params, skuDetailsResponseListener);
  }

  private void retryConnection(int time) {
    // Removing queued CONNECTION messages first keeps at most one reconnect pending; each call
    // restarts the delay.
    this.handler.removeMessages(CONNECTION);
    this.handler.sendEmptyMessageDelayed(CONNECTION, time);
  }

  /**
   * callback may be null; the result is then only logged.
   */
  public void acknowledgePurchase(String token, final AcknowledgeCallback callback) {
    com.android.billingclient.api.a.a_2 builder = com.android.billingclient.api.a.b();
    builder.b(token);
    com.android.billingclient.api.a acknowledgePurchaseParams = builder.a();
    this.billingClient.a(acknowledgePurchaseParams, new b() {
      public void onAcknowledgePurchaseResponse(h_2 billingResult) {
        PurchaseManager.log("onAcknowledgePurchaseResponse code: " + billingResult.b() + "  " + billingResult.a());
        AcknowledgeCallback acknowledgeCallback = callback;
        if (acknowledgeCallback != null) {
          acknowledgeCallback.onResult(billingResult);
        }
      }
    });
  }

  public interface AcknowledgeCallback {
    void onResult(h_2 billingResult);
  }

  /**
   * One purchase's sku and callback; both methods ignore a null buyCallback.
   */
  static final class BuyParams {
    BuyCallback buyCallback;
    p skuDetails;

    public BuyParams(p skuDetails, BuyCallback buyCallback) {
      this.skuDetails = skuDetails;
      this.buyCallback = buyCallback;
    }

    public void callbackFail(Error error) {
      if (this.buyCallback != null) {
        this.buyCallback.onFail(error);
      }
    }

    public void callbackSuccess(l purchase) {
      if (this.buyCallback != null) {
        this.buyCallback.onSuccess(purchase);
      }
    }
  }
}
