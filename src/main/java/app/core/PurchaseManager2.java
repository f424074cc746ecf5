/*
 * Wraps PurchaseHelper for one in-app product, lifetime, and one subscription, week_subscription,
 * and answers whether the user is VIP. The constructor, run once through getInstance, initializes
 * the helper with those lists; if that throws, billingReady stays false and the billing methods
 * return early or report false. VIP status combines owned purchases with a stored flag,
 * last_record_is_vip. The purchase callback also uses that flag to detect a new purchase, log it
 * and post BillingSucceededEvent. A test switch in TestActivity can force VIP, but only once
 * billing is ready.
 */
package app.core;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.model.IPurchasesUpdated;
import com.minovex.purchase.model.InitCallback;
import com.minovex.sandbox.App;
import com.minovex.sandbox.ui.setting.TestActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import attribution.AttributionSdk;
import app.core2.EventLogger;
import app.model.BillingSucceededEvent;
import app.subscription.SubscriptionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseManager2 implements InitCallback {
    private static PurchaseManager2 instance;
    private final boolean billingReady;

    private PurchaseManager2() {
        // A local carries the outcome out of the try block so the final field is assigned exactly
        // once.
        boolean spareReady = true;
        try {
            PurchaseHelper.getInstance().init(
                App.application,
                "YOUR_PURCHASE_APP_ID",
                AttributionSdk.getChannel(),
                getInAppSkuList(),
                getSubscribeSkuList(),
                false,
                new IPurchasesUpdated() {
                    @Override
                    public void onPurchasesUpdated(int i, List<Purchase> list) {
                        // Compares the stored flag with current ownership: only a change from
                        // false to true counts as a fresh purchase. The flag is then overwritten
                        // with the current state, so losing the purchase clears it here.
                        boolean lastRecord = PreferenceUtils.getBoolean2("last_record_is_vip", false);
                        boolean vip = PurchaseManager2.getInstance().hasActivePurchase();
                        PreferenceUtils.putBoolean2("last_record_is_vip", vip);
                        if (!lastRecord && vip) {
                            // 通过上次购买状态判断是否为刚刚支付成功
                            EventLogger.logEventWithParams("did_finish_purchase", "position", SubscriptionFragment.getSource());
                            EventBus.getDefault().post(new BillingSucceededEvent());
                        }
                    }

                    @Override
                    public void onConsumeFinished(@NonNull BillingResult result, @NonNull String token) {
                    }
                },
                new PurchaseHelper.EventCallBack() {
                    @Override
                    public void sendEvent(String eventName, Bundle bundle) {
                        EventLogger.logEventWithBundle(eventName, bundle);
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
            spareReady = false;
        }
        billingReady = spareReady;
    }

    public static PurchaseManager2 getInstance () {
        if (instance == null) {
            synchronized (PurchaseManager2.class) {
                if (instance == null) {
                    instance = new PurchaseManager2 ();
                }
            }
        }
        return instance;
    }

    public void consumePurchase (String purchaseToken, @Nullable Runnable callback) {
        if (!billingReady) return;
        PurchaseHelper.getInstance().consumeAsync(purchaseToken, callback);
    }

    public void buySku (Activity activity, String skuId) {
        if (!billingReady) return;
        PurchaseHelper.getInstance().buy(activity, skuId);
    }

    /**
     * Matches against the first SKU of each purchase only, and does not check billingReady; a
     * purchase with no SKUs counts as the empty string.
     */
    public boolean hasPurchase(String targetSkuId) {
        List<Purchase> list = PurchaseHelper.getInstance().getPurchaseList();
        if (list != null) {
            int skuSize = list.size();
            for (int i=0; i<skuSize; i++) {
                Purchase purchase = list.get(i);
                String id = purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "";
                if (TextUtils.equals(id, targetSkuId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Once the flag is true it stays true here, since this method only ever writes true: stored
     * true with no purchase still returns true, while stored false with an active purchase writes
     * true.
     */
    public boolean isVip() {
        if (!billingReady) return false;
        boolean hasPurchase = hasActivePurchase();
        boolean lastRecord = PreferenceUtils.getBoolean2("last_record_is_vip", false);
        hasPurchase = hasPurchase || lastRecord;
        if (hasPurchase != lastRecord) {
            PreferenceUtils.putBoolean2("last_record_is_vip", true);
        }
        // Reached only when billing is ready; the test switch then grants VIP regardless of
        // purchases.
        return TestActivity.isVipOpen() || hasPurchase;
    }

    public boolean hasActivePurchase() {
        if (!billingReady) return false;
        List<Purchase> list = PurchaseHelper.getInstance().getPurchaseList();
        if (list != null) {
            List<String> targetSkuIdList = Arrays.asList(
                    "lifetime",
                    "week_subscription"
            );
            List<String> ownSkuIdList = new ArrayList<>();
            for (Purchase purchase : list) {
                // Only the first SKU of each purchase is compared with the target list.
                String id = purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "";
                ownSkuIdList.add(id);
            }

            for (String targetSkuId : targetSkuIdList) {
                if (ownSkuIdList.contains(targetSkuId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<String> getInAppSkuList() {
        return Arrays.asList("lifetime");
    }

    @Override
    public List<String> getSubscribeSkuList() {
        return Arrays.asList("week_subscription");
    }

    /**
     * Gives the same answer as isVip but never writes the stored flag.
     */
    public boolean isVipCached () {
        if (!billingReady) return false;
        boolean hasPurchase = hasActivePurchase();
        if (!hasPurchase) {
            hasPurchase = PreferenceUtils.getBoolean2("last_record_is_vip", false);
        }
        return TestActivity.isVipOpen() || hasPurchase;
    }

    public void release() {

    }
}
