/*
 * Singleton front over PurchaseManager. init must run first; before it, buy and consumeAsync
 * return silently. Every path that may change what the user owns ends in refreshPurchases: a new
 * billing connection, a successful purchase and a successful consume. refreshPurchases queries
 * again, keeps the PURCHASED entries in purchaseList and passes the list to IPurchasesUpdated.
 * Failures go out as events through EventCallBack, carrying the sku, code, message and channel.
 */
package com.minovex.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.drarania.purchase.listener.ConsumeResponseListenerProxy;
import com.minovex.purchase.model.IPurchasesUpdated;
import com.minovex.purchase_v3.manager.BuyCallback;
import com.minovex.purchase_v3.manager.ConnectedCallback;
import com.minovex.purchase_v3.manager.Error;
import com.minovex.purchase_v3.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's entry to billing: builds the purchase_v3 PurchaseManager, keeps the owned purchases
 * Google Play last reported and tells IPurchasesUpdated whenever that list is read again.
 */
public class PurchaseHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile PurchaseHelper instance;

    /**
     * Null until init. buy and consumeAsync check it, and refreshPurchases is reached only from
     * callbacks set up once it exists.
     */
    private PurchaseManager purchaseManager;
    private IPurchasesUpdated purchasesUpdated;
    private EventCallBack eventCallBack;
    private String channel;
    /**
     * Only purchases in the PURCHASED state; empty until a query succeeds.
     */
    private volatile List<Purchase> purchaseList = Collections.emptyList();

    private PurchaseHelper() {
    }

    public static PurchaseHelper getInstance() {
        if (instance == null) {
            synchronized (PurchaseHelper.class) {
                if (instance == null) {
                    instance = new PurchaseHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again builds a new PurchaseManager and replaces the listeners and channel.
     */
    public void init(Context context, String productionId, String channel, List<String> inAppSkuList,
                     List<String> subsSkuList, boolean debug, IPurchasesUpdated purchasesUpdated,
                     EventCallBack eventCallBack) {
        this.channel = channel;
        this.purchasesUpdated = purchasesUpdated;
        this.eventCallBack = eventCallBack;
        purchaseManager = new PurchaseManager.Builder(context)
                .setProductionId(productionId)
                .setInAppSkuList(inAppSkuList)
                .setSubsSkuList(subsSkuList)
                .setDebug(debug)
                .setConnectedCallback(new ConnectedCallback() {
                    @Override
                    public void onSuccess() {
                        // Queries after every successful connection, so the cache matches the
                        // store as soon as billing can be reached.
                        refreshPurchases();
                    }

                    @Override
                    public void onFail(Error error) {
                        // The cached list stays as it is: no connection says nothing about what
                        // the user owns.
                        sendEvent("iap_connect_fail", null, error.getCode(), error.getMsg());
                    }
                })
                .build();
    }

    public void setUserId(String userId) {
        PurchaseManager.setUserId(userId);
    }

    public void buy(Activity activity, final String sku) {
        if (purchaseManager == null) {
            return;
        }
        // Each purchase gets its own clue id from the manager.
        PurchaseManager.BuyParams buyParams = new PurchaseManager.BuyParams(activity, sku, purchaseManager.generatorClueId());
        buyParams.setBuyCallback(new BuyCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                // The success event carries code OK and an empty message.
                sendEvent("iap_purchase_success", sku, BillingClient.BillingResponseCode.OK, "");
                // Queries again instead of adding the returned purchase, so items no longer owned
                // also leave the list.
                refreshPurchases();
            }

            @Override
            public void onFail(Error error) {
                sendEvent("iap_purchase_fail", sku, error.getCode(), error.getMsg());
            }
        });
        purchaseManager.buy(buyParams);
    }

    /**
     * callback runs on the main thread, and only when the consume succeeded.
     */
    public void consumeAsync(String purchaseToken, final Runnable callback) {
        if (purchaseManager == null) {
            return;
        }
        purchaseManager.consumeAsync(purchaseToken, new ConsumeResponseListenerProxy(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // On any other code, the refresh and the callback are skipped, but
                // onConsumeFinished still gets the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The refresh runs before callback, so code in callback reads the list just
                    // queried.
                    refreshPurchases();
                    if (callback != null) {
                        callback.run();
                    }
                }
                if (purchasesUpdated != null) {
                    purchasesUpdated.onConsumeFinished(billingResult, token);
                }
            }
        }));
    }

    /**
     * Never null, and callers cannot modify it: both the initial emptyList and each refreshed list
     * are unmodifiable.
     */
    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    /**
     * A failed query (null) keeps the cached list and tells no one.
     */
    private void refreshPurchases() {
        // Runs on the thread of whichever callback triggered it.
        List<Purchase> all = purchaseManager.queryAllPurchases();
        if (all == null) {
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : all) {
            // Example: purchases in states PURCHASED, PENDING and PURCHASED give a list of the two
            // PURCHASED ones; a pending one appears only after a later refresh sees it purchased.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.add(purchase);
            }
        }
        // The whole new list is assigned through the volatile field, so readers see either the old
        // list or the new one, never a half-built one.
        purchaseList = Collections.unmodifiableList(owned);
        if (purchasesUpdated != null) {
            // Always reported with code OK, since a failed query has already returned.
            purchasesUpdated.onPurchasesUpdated(BillingClient.BillingResponseCode.OK, purchaseList);
        }
    }

    private void sendEvent(String eventName, String sku, int code, String msg) {
        // Without an EventCallBack, events are dropped.
        if (eventCallBack == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Only purchase events carry an sku; a connect failure passes null and the key is left
        // out.
        if (sku != null) {
            bundle.putString("sku", sku);
        }
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        // The channel given to init; null before init.
        bundle.putString("channel", channel);
        eventCallBack.sendEvent(eventName, bundle);
    }

    public interface EventCallBack {
        void sendEvent(String eventName, Bundle bundle);
    }
}
