/*
 * Base for a purchasable item keyed by its SKU string; subclasses supply the billing type that
 * isSubscribeSku checks against the subscription type, and store details stay null until
 * setSkuDetails attaches them.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

public abstract class AbstractSku {
    protected String sku;

    protected SkuDetails skuDetails;

    public AbstractSku(String sku) {
        this.sku = sku;
    }

    public abstract String getType();

    public boolean isSubscribeSku() {
        return BillingClient.SkuType.SUBS.equals(getType());
    }

    public String getSku() {
        return sku;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
