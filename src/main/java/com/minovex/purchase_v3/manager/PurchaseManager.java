/*
 * Wraps a Play Billing client. It is built once from a Builder and connects; on the first
 * successful connection it queries details for the configured in-app and subscription skus into an
 * in-memory cache. Purchases go through buy, which needs the sku's details to be cached already,
 * and it reports each outcome to the caller's callback and also to EventManager as an event.
 * Purchase queries run only while the client reports a successful connection, and they acknowledge
 * any purchase that is not yet acknowledged. Price lookups and getSkuDetailsMap read the same
 * cache that querySkuDetails fills.
 */
package com.minovex.purchase_v3.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase_v3.event.EventBuilder;
import com.minovex.purchase_v3.event.EventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PurchaseManager {
    public static boolean showLog;
    /**
     * Created in init together with the connection callback, and every instance method uses it.
     * build calls init before returning, so the client exists before a caller can reach any
     * method.
     */
    private Client client;
    /**
     * Cache of details keyed by each entry's sku. It fills only from querySkuDetails responses and
     * is never cleared, so an entry stays until the same key is returned again.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private Builder builder;

    private PurchaseManager() {

    }

    private void init(final Builder builder) {
        this.builder = builder;
        client = new Client(builder.context, new ConnectedCallback() {
            // Each flag lets its callback act only once: a repeated onSuccess neither queries
            // details again nor reaches the user callback, and the same holds for onFail. The two
            // flags are separate, so one failure followed by one success forwards both.
            boolean isCallbackSuccess, isCallbackFail;

            @Override
            public void onSuccess() {
                if (isCallbackSuccess) {
                    return;
                }
                // The sku lists and user callback are read from the builder when the connection
                // succeeds, not when build ran. Setting them on the same Builder after build, but
                // before the first success, still changes what is queried and notified.
                innerUpdateSkuDetails(builder.inAppSkuList, builder.subsSkuList);
                if (builder.connectedCallback != null) {
                    builder.connectedCallback.onSuccess();
                }
                isCallbackSuccess = true;
            }

            @Override
            public void onFail(Error error) {
                if (isCallbackFail) {
                    return;
                }
                if (builder.connectedCallback != null) {
                    builder.connectedCallback.onFail(error);
                }
                isCallbackFail = true;
            }


        });
    }

    /**
     * Starts one details query for each non-empty list, typed "inapp" or "subs". The listener here
     * only logs. The cache is filled by the wrapper listener inside querySkuDetails, so results
     * are stored even though this listener ignores them.
     */
    private void innerUpdateSkuDetails(List<String> inAppSKUList, List<String> subsSKUList) {
        log("innerUpdateSkuDetails " );
        SkuDetailsResponseListener skuDetailsCallback = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                log("querySkuDetails onSkuDetailsResponse code:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
                if (skuDetailsList == null) {
                    return;
                }
                log("querySkuDetails onSkuDetailsResponse list :" + skuDetailsList);
            }
        };
        if (inAppSKUList != null && inAppSKUList.size() > 0) {
            querySkuDetails("inapp", inAppSKUList, skuDetailsCallback);
        }
        if (subsSKUList != null && subsSKUList.size() > 0) {
            querySkuDetails("subs", subsSKUList, skuDetailsCallback);
        }
    }


    public static void log(String str) {
        boolean showLog = PurchaseManager.showLog;
    }

    public static void setAbTestTag(String abTestTag) {
        EventManager.getInstance().setAbTestTag(abTestTag);
    }

    public static void setLUID(String luid) {
        EventManager.getInstance().setLuid(luid);
    }


    public static void setUUID(String uuid) {
        EventManager.getInstance().setUuid(uuid);
    }

    public static void setUserId(String userId) {
        EventManager.getInstance().setUserId(userId);
    }

    public void buy(BuyParams buyParams) {

        // Production id and user id are read from EventManager at call time, so a later setUserId
        // applies to buys started after it.
        final EventBuilder eventBuilder = new EventBuilder(buyParams.clueId)
                .setProductionId(EventManager.getInstance().getProductionId())
                .setUserId(EventManager.getInstance().getUserId())
                .setResourceCount(buyParams.resourceCount)
                .setSku(buyParams.sku);
        // Only details already cached by querySkuDetails can be bought. A sku that is not in the
        // cache fails at once with SERVICE_UNAVAILABLE, a failure event is sent, and no billing
        // flow starts.
        SkuDetails skuDetails = skuDetailsMap.get(buyParams.sku);
        if (skuDetails == null) {
            if (buyParams.buyCallback != null) {
                buyParams.buyCallback.onFail(Error.SERVICE_UNAVAILABLE);
            }
            eventBuilder.setSuccess(false);
            eventBuilder.setFailureReason(Error.SERVICE_UNAVAILABLE.getMsg());
            EventManager.getInstance().sendEvent(eventBuilder);
            return;
        }


        // For example, a price of 1990000 micros is recorded as "1.99".
        eventBuilder.setCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setPaymentAmount(skuDetails.getPriceAmountMicros() / 1000000f + "");

        BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder();

        billingFlowParams.setSkuDetails(skuDetails);

        // The old sku and its token must both be non-empty to make this a subscription switch. If
        // either is missing, the purchase goes ahead as a plain buy and none of the old-order
        // fields are set on the event.
        if (!TextUtils.isEmpty(buyParams.oldSku) && !TextUtils.isEmpty(buyParams.oldSkuPurchaseToken)) {
            eventBuilder.setOldToken(buyParams.oldSkuPurchaseToken);
            eventBuilder.setOldSku(buyParams.oldSku);
            eventBuilder.setOldOrderId(buyParams.oldOrderId);
            eventBuilder.setSwitchSubs(true);
            BillingFlowParams.SubscriptionUpdateParams.Builder updateBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
            // Every switch uses proration mode 3. Only the old token is passed to the billing
            // library; the old sku and old order id go into the event alone.
            updateBuilder.setReplaceSkusProrationMode(3);
            updateBuilder.setOldSkuPurchaseToken(buyParams.oldSkuPurchaseToken);
            billingFlowParams.setSubscriptionUpdateParams(updateBuilder.build());

        }

        // In both callbacks the caller's callback runs before the event is filled in and sent, so
        // the event goes out only after the caller's callback returns.
        client.buy(buyParams.activity, skuDetails, billingFlowParams.build(), new BuyCallback() {
            @Override
            public void onFail(Error error) {
                if (buyParams.buyCallback != null) {
                    buyParams.buyCallback.onFail(error);
                }
                eventBuilder.setSuccess(false);
                eventBuilder.setFailureReason(error.getMsg());
                EventManager.getInstance().sendEvent(eventBuilder);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                if (buyParams.buyCallback != null) {
                    buyParams.buyCallback.onSuccess(purchase);
                }
                eventBuilder.setSuccess(true);
                // Purchase time, order id and token come from the purchase returned on success;
                // the failure paths never set them.
                eventBuilder.setPurchaseTime(purchase.getPurchaseTime());
                eventBuilder.setOrderId(purchase.getOrderId());
                eventBuilder.setToken(purchase.getPurchaseToken());
                EventManager.getInstance().sendEvent(eventBuilder);
            }
        });
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        client.consumeAsync(purchaseToken, listener);
    }

    /**
     * Returns a new random UUID string on every call; nothing here keeps it.
     */
    public String generatorClueId() {
        return UUID.randomUUID().toString();
    }

    public int getConnectionCode() {
        return client.getBillingConnectionCode();
    }

    /**
     * Returns 0 for a sku that is not cached, so a result of 0 cannot tell an uncached sku from a
     * cached price of 0 micros.
     */
    public long getPriceAmountMicrosBySkuName(String skuName) {
        SkuDetails skuDetails = skuDetailsMap.get(skuName);
        if (skuDetails == null) {
            return 0;
        }
        return skuDetails.getPriceAmountMicros();
    }

    /**
     * Returns null when the sku is not cached; otherwise returns the formatted price string from
     * the cached details. The currency-code getter below follows the same null rule.
     */
    public String getPriceBySkuName(String skuName) {
        SkuDetails skuDetails = skuDetailsMap.get(skuName);
        if (skuDetails == null) {
            return null;
        }
        return skuDetails.getPrice();
    }

    public String getPriceCurrencyCodeBySkuName(String skuName) {
        SkuDetails skuDetails = skuDetailsMap.get(skuName);
        if (skuDetails == null) {
            return null;
        }
        return skuDetails.getPriceCurrencyCode();
    }

    /**
     * Hands out the live cache itself. Entries the caller adds or removes change what buy, the
     * price getters and the memory shortcut in querySkuDetails see.
     */
    public Map<String, SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    /**
     * Reports the client's connection state, which is the same check both purchase queries make
     * before calling the client.
     */
    public boolean icConnectionSuccess() {
        return client.isConnectionSuccess();
    }

    /**
     * Returns null when there is no connection or when either query returns a nonzero code, so one
     * failed type hides the other type's results. Otherwise in-app purchases come first in the
     * list, then subscriptions.
     */
    public List<Purchase> queryAllPurchases() {
        if (!client.isConnectionSuccess()) {
            return null;
        }

        Purchase.PurchasesResult inAppPurchaseResult = client.queryPurchases("inapp");
        Purchase.PurchasesResult subsPurchaseResult = client.queryPurchases("subs");

        if (inAppPurchaseResult.getResponseCode() != 0 ||
                subsPurchaseResult.getResponseCode() != 0) {
            log("queryAllPurchases fail inApp code :" + inAppPurchaseResult.getResponseCode() + " " + inAppPurchaseResult.getBillingResult().getDebugMessage() + " subs code:"
                    + subsPurchaseResult.getResponseCode() + " " + subsPurchaseResult.getBillingResult().getDebugMessage());
            return null;
        }


        // A fresh list gathers both types; a null list from either result is simply skipped.
        List<Purchase> list = new ArrayList<>();
        List<Purchase> inAppPurchases = inAppPurchaseResult.getPurchasesList();
        if (inAppPurchases != null) {
            list.addAll(inAppPurchases);
        }
        List<Purchase> subsPurchases = subsPurchaseResult.getPurchasesList();
        if (subsPurchases != null) {
            list.addAll(subsPurchases);
        }

        // Querying has a side effect: every purchase not yet acknowledged is passed to
        // acknowledgePurchase.
        for (Purchase purchase : list) {
            if (!purchase.isAcknowledged()) {
                client.acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
        log("queryAllPurchases success purchase size:" + list.size());
        return list;

    }

    /**
     * Works like queryAllPurchases for a single type string, which is passed straight to the
     * client. A null list in the result becomes an empty list, so a successful query never returns
     * null.
     */
    public List<Purchase> queryPurchases(String purchaseType) {
        if (!client.isConnectionSuccess()) {
            return null;
        }
        Purchase.PurchasesResult inAppPurchaseResult = client.queryPurchases(purchaseType);
        if (inAppPurchaseResult.getResponseCode() != 0) {
            log("queryAllPurchases fail " + purchaseType + " code :" + inAppPurchaseResult.getResponseCode() + " " + inAppPurchaseResult.getBillingResult().getDebugMessage());

            return null;
        }

        List<Purchase> list = inAppPurchaseResult.getPurchasesList();
        if (list == null) {
            list = new ArrayList<>();
        }

        for (Purchase purchase : list) {
            if (!purchase.isAcknowledged()) {
                client.acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
        log("query " + purchaseType + " purchases  success purchase size:" + list.size());
        return list;
    }

    /**
     * Answers from memory when every requested sku is cached; otherwise it asks the client and
     * caches whatever comes back. skuType is not checked on the memory path, and the cache is
     * keyed by sku alone, so a cached sku answers for either type.
     */
    public void querySkuDetails(String skuType, List<String> skuList, final SkuDetailsResponseListener skuDetailsResponseListener) {

        // Adds one match for each pair of cached entry and requested sku, so a duplicate in
        // skuList adds the cached details twice. For example, [a, a] with a cached gives a list of
        // two and still passes the size check. An empty skuList gives sizes 0 and 0, and the
        // listener gets an empty success with no client call.
        List<SkuDetails> list = new ArrayList<>();
        for (Map.Entry<String, SkuDetails> entry : skuDetailsMap.entrySet()) {
            for (String sku : skuList) {
                if (entry.getKey().equals(sku)) {
                    list.add(entry.getValue());
                }
            }
        }

        // A memory hit needs the counts to match exactly. With [a, b] requested and only a cached,
        // the list holds 1 of 2, and the whole list, a included, is queried again.
        if (list.size() == skuList.size()) {
            log("querySkuDetails use memory cache");
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(0);
            BillingResult billingResult = builder.build();
            if (skuDetailsResponseListener != null) {
                skuDetailsResponseListener.onSkuDetailsResponse(billingResult, list);
            }

            return;
        }


        // With no client, the listener gets response code 5 along with whatever partial matches
        // were found in the cache.
        if (client == null) {
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(5);
            builder.setDebugMessage("client is null");
            BillingResult billingResult = builder.build();
            if (skuDetailsResponseListener != null) {
                skuDetailsResponseListener.onSkuDetailsResponse(billingResult, list);
            }
            return;
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setType(skuType);
        builder.setSkusList(skuList);
        SkuDetailsParams skuDetailsParams = builder.build();


        // The caller's listener runs before the cache is updated. Reading getSkuDetailsMap or
        // calling buy from inside that listener does not yet see the details just returned.
        client.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsResponseListener != null) {
                    skuDetailsResponseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                }

                if (skuDetailsList == null) {
                    return;
                }

                // Each entry is stored under its own sku, so a returned sku replaces its older
                // cached entry. Skus that were requested but not returned leave their existing
                // entries untouched.
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
            }
        });
    }


    /**
     * Collects settings for build; only the context is given at construction. Values left empty
     * are filled in from the context and the default locale during build.
     */
    public static class Builder {
        private final Context context;
        private String productionId;
        private String packageName;
        private String versionName;
        private String language;
        private String country;
        private boolean debug;
        private ConnectedCallback connectedCallback;
        private List<String> inAppSkuList;
        private List<String> subsSkuList;

        public Builder(Context context) {
            this.context = context;
        }

        public PurchaseManager build() {
            // The log flag is static, so the debug setting of the most recent build applies to
            // every instance.
            showLog = debug;
            final PurchaseManager purchaseManager = new PurchaseManager();
            purchaseManager.init(this);
            EventManager.getInstance().init(context, debug);
            // An empty or null package name falls back to the context's own package, and that name
            // is then used for the version lookup below.
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            EventManager.getInstance().setPackageName(packageName);

            if (TextUtils.isEmpty(versionName)) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    versionName = packageInfo.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            EventManager.getInstance().setVersionName(versionName);
            // Country and language fall back separately to Locale.getDefault(), so setting only
            // one still takes the other from the device locale.
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getCountry();
            }
            EventManager.getInstance().setCountry(country);
            EventManager.getInstance().setProductionId(productionId);
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage();
            }
            EventManager.getInstance().setLanguage(language);
            // The time zone has no setter: it is always the default zone's display name, written
            // in US English.
            EventManager.getInstance().setTimezone(TimeZone.getDefault().getDisplayName(Locale.US));
            return purchaseManager;
        }

        public Builder setConnectedCallback(ConnectedCallback connectedCallback) {
            this.connectedCallback = connectedCallback;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setInAppSkuList(List<String> inAppSkuList) {
            this.inAppSkuList = inAppSkuList;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setSubsSkuList(List<String> subsSkuList) {
            this.subsSkuList = subsSkuList;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
    }


    /**
     * Holds the parameters for one buy call. Activity, sku and clueId are fixed at construction;
     * the callback, resource count and old-subscription values are set optionally through the
     * setters.
     */
    public static class BuyParams {
        private final Activity activity;
        private final String clueId;
        private final String sku;
        private BuyCallback buyCallback;
        private long resourceCount;
        private String oldSku;
        private String oldSkuPurchaseToken;
        private String oldOrderId;

        public BuyParams(Activity activity, String sku, String clueId) {
            this.activity = activity;
            this.sku = sku;
            this.clueId = clueId;
        }

        public BuyParams setBuyCallback(BuyCallback buyCallback) {
            this.buyCallback = buyCallback;
            return this;
        }

        /**
         * Stores all three old values together. buy treats the call as a subscription switch only
         * when oldSku and oldSkuPurchaseToken are both non-empty, and it records oldOrderId
         * without checking it.
         */
        public BuyParams setOldSku(String oldSku, String oldSkuPurchaseToken, String oldOrderId) {
            this.oldSku = oldSku;
            this.oldSkuPurchaseToken = oldSkuPurchaseToken;
            this.oldOrderId = oldOrderId;
            return this;
        }

        public BuyParams setResourceCount(long resourceCount) {
            this.resourceCount = resourceCount;
            return this;
        }
    }
}
