/*
 * Pairs a Play Billing response code with a short text tag. It offers one shared constant for each
 * listed code and factories for any other code; both fields are final and only the private
 * constructor sets them, so an instance never changes.
 */
package com.drarania.purchase;

import com.android.billingclient.api.BillingClient;

public class Error {
    /**
     * Each constant is its own object from create, and equals is not overridden, so match an
     * incoming response code against getCode() rather than comparing Error objects.
     */
    public static final Error SERVICE_TIMEOUT = Error.create(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "service_timeout");
    public static final Error FEATURE_NOT_SUPPORTED = Error.create(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature_not_supported");
    public static final Error SERVICE_DISCONNECTED = Error.create(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "service_disconnected");
    public static final Error USER_CANCELED = Error.create(BillingClient.BillingResponseCode.USER_CANCELED, "user_canceled");
    public static final Error SERVICE_UNAVAILABLE = Error.create(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "service_unavailable");
    public static final Error BILLING_UNAVAILABLE = Error.create(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing_unavailable");
    public static final Error ITEM_UNAVAILABLE = Error.create(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
    public static final Error DEVELOPER_ERROR = Error.create(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "developer_error");
    public static final Error ERROR = Error.create(BillingClient.BillingResponseCode.ERROR, "error");
    public static final Error ITEM_ALREADY_OWNED = Error.create(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "item_already_owned");
    public static final Error ITEM_NOT_OWNED = Error.create(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "item_not_owned");

    private final int code;
    private final String msg;

    private Error(
            int code,
            String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static Error create(int code, String msg){
        return new Error(code, msg);
    }

    /**
     * Covers codes with no constant above; every such instance carries the message "unknown", so
     * only getCode() tells them apart.
     */
    public static Error createUnknown(int code){
        return new Error(code, "unknown");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
