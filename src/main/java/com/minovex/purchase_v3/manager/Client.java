/*
 * Wraps a Play Billing BillingClient, keeping it connected and turning purchase results into
 * per-request callbacks. The constructor starts the first connection; setup and disconnect
 * callbacks are posted to a main-looper handler, which records billingConnectionCode, notifies the
 * ConnectedCallback and schedules reconnects as delayed CONNECTION messages. buy pushes a
 * BuyParams onto a stack before launching the flow, and onPurchasesUpdated or callbackFail later
 * pops the newest entry to deliver success or an Error. Response codes become Error constants
 * through a lookup table, with unknown codes wrapped.
 */
package com.minovex.purchase_v3.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.Stack;

public class Client implements BillingClientStateListener, PurchasesUpdatedListener {
  private static final int CONNECTION = 1;
  /**
   * Reconnect delays in milliseconds: 30 s after a disconnect, 120 s after a failed setup.
   */
  private static final int CONNECTION_CYCLE = 30000;
  private static final int CONNECTION_LONG_CYCLE = 120000;
  // minimum time between two reported successful connections
  private static final long FREQUENCY_LIMIT = 10000L;
  private final BillingClient billingClient;
  /**
   * Starts at -1000 before any setup result and is set to -999 after a disconnect; only 0 counts
   * as connected.
   */
  private int billingConnectionCode = -1000;
  /**
   * Pending purchase requests, newest on top; each failure or matched update resolves only the top
   * entry.
   */
  private final Stack<BuyParams> buyParamsStack;
  private ConnectedCallback connectedCallback;
  /**
   * Maps billing response codes to the shared Error constants; codes not listed are wrapped by
   * Error.createUnknown.
   */
  private final SparseArray<Error> errorCodeSparseArray;
  /**
   * Main-looper handler; a CONNECTION message restarts the billing connection, and the setup and
   * disconnect runnables posted here also run on the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == CONNECTION) {
        billingClient.startConnection(Client.this);
      }
    }
  };
  /**
   * Time of the last reported success; starting at 0 lets the first success through the frequency
   * limit.
   */
  private long lastConnectionTime;
  /**
   * Only counts disconnect retries for logging; reset on every setup result.
   */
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
    BillingClient.Builder builder = BillingClient.newBuilder(context);
    builder.enablePendingPurchases();
    builder.setListener(this);
    this.billingClient = builder.build();
    this.billingClient.startConnection(this);
  }

  /**
   * Resolves a code to its Error, e.g. 7 gives ITEM_ALREADY_OWNED and an unlisted 12 gives
   * Error(12, "unknown"), then fails only the newest pending request; with no pending request the
   * error is dropped.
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

  /**
   * The request is pushed before launching so that a result arriving in onPurchasesUpdated finds
   * it; a non-zero launch code fails and pops the top entry at once.
   */
  public void buy(Activity activity, SkuDetails skuDetails, BillingFlowParams billingFlowParams, BuyCallback buyCallback) {
    BuyParams buyParams = new BuyParams(skuDetails, buyCallback);
    buyParamsStack.push(buyParams);
    BillingResult billingResult = this.billingClient.launchBillingFlow(activity, billingFlowParams);
    PurchaseManager.log("send buy code:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
    if (billingResult.getResponseCode() != 0 && !buyParamsStack.isEmpty()) {
      callbackFail(billingResult.getResponseCode());
    }
  }

  public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeResponseListener) {
    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
    builder.setPurchaseToken(purchaseToken);
    ConsumeParams consumeParams = builder.build();
    this.billingClient.consumeAsync(consumeParams, consumeResponseListener);
  }

  public int getBillingConnectionCode() {
    return billingConnectionCode;
  }

  public boolean isConnectionSuccess() {
    return billingConnectionCode == 0;
  }

  /**
   * The posted runnable reports the failure with the code from before the drop, e.g. 0 if it was
   * connected, then schedules a reconnect in 30 s and marks the state -999.
   */
  public void onBillingServiceDisconnected() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        PurchaseManager.log("onBillingServiceDisconnected try retry :" + retryCount++);
        connectedCallback.onFail(Error.create(billingConnectionCode, "disconnected"));
        retryConnection();
        billingConnectionCode = -999;
      }
    };
    this.handler.post(runnable);
  }

  public void onBillingSetupFinished(BillingResult billingResult) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        retryCount = 0;
        PurchaseManager.log("connect to google play success onBillingSetupFinished:" + billingResult.getResponseCode());
        billingConnectionCode = billingResult.getResponseCode();
        // A success is reported only if more than 10000 ms passed since the last reported one, so
        // a reconnect 5 s after a success updates the code but stays silent.
        if (billingConnectionCode == 0) {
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
          // Billing unavailable (3) is not retried; every other failure schedules a reconnect
          // after 120 s.
          if (billingConnectionCode != Error.BILLING_UNAVAILABLE.getCode()) {
            retryConnection(CONNECTION_LONG_CYCLE);
          }
        }
      }
    };
    this.handler.post(runnable);
  }

  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    PurchaseManager.log("onPurchasesUpdated code: " + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
    if (billingResult.getResponseCode() == 0) {
      // On success with no purchases, or with no pending request, nothing is popped or called.
      if (purchases == null || purchases.size() == 0) {
        return;
      }
      if (buyParamsStack.isEmpty()) {
        return;
      }
      // Only the newest pending entry is resolved; if no purchase matches its sku, its callback is
      // never called.
      BuyParams buyParams = buyParamsStack.pop();
      SkuDetails skuDetails = buyParams.skuDetails;
      // The first purchase whose skus include the requested sku decides the result.
      for (Purchase purchase : purchases) {
        if (purchase.getSkus().contains(skuDetails.getSku())) {
          if ("inapp".equals(skuDetails.getType())) {
            // No success is reported here for an unacknowledged inapp purchase; buyParams and the
            // purchase go to PurchaseAcknowledgeCallback with the acknowledgement.
            if (!purchase.isAcknowledged()) {
              AcknowledgeCallback purchaseAcknowledgeCallback = new PurchaseAcknowledgeCallback(buyParams, purchase);
              acknowledgePurchase(purchase.getPurchaseToken(), purchaseAcknowledgeCallback);
              // Leaves the loop and returns; the callback fires later from the acknowledgement.
              break;
            }
            buyParams.callbackSuccess(purchase);
            return;
          } else {
            // Non-inapp types are acknowledged without waiting for the result and reported as
            // success right away.
            if (!purchase.isAcknowledged()) {
              acknowledgePurchase(purchase.getPurchaseToken(), null);
            }
            buyParams.callbackSuccess(purchase);
            return;
          }
        }
      }
      return;
    }
    // Any non-zero code, including a user cancel (1), fails the newest pending request.
    callbackFail(billingResult.getResponseCode());
  }

  /**
   * Synchronous lookup of owned purchases for the given sku type, visible to the package only.
   */
  Purchase.PurchasesResult queryPurchases(String skuType) {
    return this.billingClient.queryPurchases(skuType);
  }

  void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuDetailsResponseListener) {
    this.billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
  }

  /**
   * Removing queued CONNECTION messages first keeps a single reconnect pending; a later call
   * replaces an earlier delay, e.g. a pending 30 s retry is replaced by a 120 s one.
   */
  private void retryConnection(int time) {
    this.handler.removeMessages(CONNECTION);
    this.handler.sendEmptyMessageDelayed(CONNECTION, time);
  }

  /**
   * With a null callback the acknowledgement result is only logged.
   */
  public void acknowledgePurchase(String token, final AcknowledgeCallback callback) {
    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
    builder.setPurchaseToken(token);
    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
    this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
      public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        PurchaseManager.log("onAcknowledgePurchaseResponse code: " + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
        AcknowledgeCallback acknowledgeCallback = callback;
        if (acknowledgeCallback != null) {
          acknowledgeCallback.onResult(billingResult);
        }
      }
    });
  }

  public interface AcknowledgeCallback {
    void onResult(BillingResult billingResult);
  }

  /**
   * Pairs the requested sku with its caller's callback; a null callback makes both outcomes
   * no-ops.
   */
  static final class BuyParams {
    BuyCallback buyCallback;
    SkuDetails skuDetails;

    public BuyParams(SkuDetails skuDetails, BuyCallback buyCallback) {
      this.skuDetails = skuDetails;
      this.buyCallback = buyCallback;
    }

    public void callbackFail(Error error) {
      if (this.buyCallback != null) {
        this.buyCallback.onFail(error);
      }
    }

    public void callbackSuccess(Purchase purchase) {
      if (this.buyCallback != null) {
        this.buyCallback.onSuccess(purchase);
      }
    }
  }
}
