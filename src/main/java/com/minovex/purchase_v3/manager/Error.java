/*
 * Immutable pair of a numeric code and a short message used for billing failures; the constants
 * mirror the response codes Client maps, create builds any other pair and createUnknown tags a
 * code with "unknown".
 */
package com.minovex.purchase_v3.manager;

/**
 * Inside this package the name Error refers to this class rather than java.lang.Error.
 */
public class Error {

    public static final Error SERVICE_TIMEOUT = Error.create(-3, "service_timeout");
    public static final Error FEATURE_NOT_SUPPORTED = Error.create(-2, "feature_not_supported");
    public static final Error SERVICE_DISCONNECTED = Error.create(-1, "service_disconnected");
    public static final Error USER_CANCELED = Error.create(1, "user_canceled");
    public static final Error SERVICE_UNAVAILABLE = Error.create(2, "service_unavailable");
    public static final Error BILLING_UNAVAILABLE = Error.create(3, "billing_unavailable");
    public static final Error ITEM_UNAVAILABLE = Error.create(4, "item_unavailable");
    public static final Error DEVELOPER_ERROR = Error.create(5, "developer_error");
    public static final Error ERROR = Error.create(6, "error");
    public static final Error ITEM_ALREADY_OWNED = Error.create(7, "item_already_owned");
    public static final Error ITEM_NOT_OWNED = Error.create(8, "item_not_owned");

    private final int code;
    private final String msg;

    /**
     * Private, so instances come only from create and createUnknown; two instances with the same
     * code are not equal, as equals is not overridden.
     */
    private Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static Error create(int code, String msg) {
        return new Error(code, msg);
    }

    public static Error createUnknown(int code) {
        return new Error(code, "unknown");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
