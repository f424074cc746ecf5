/*
 * Immutable error value passed to the load and show callbacks, holding a numeric code and a
 * message. Codes 0 to 13 are shared constants. There is no equals override and withMessage returns
 * a new object, so match a kind by getCode rather than by == against a constant.
 */
package com.minovex.adsdk.common;

/**
 * Error reported by the ad SDK: a code and a message. The constants are the known kinds;
 * withMessage gives a copy of one kind that carries its own message.
 */
public class AdError2 {

    /**
     * Codes run from 0 to 13 without gaps; each kind needs its own code, because the code is the
     * only thing that withMessage copies keep.
     */
    public static final AdError2 UNKNOWN = new AdError2(0, "unknown");
    public static final AdError2 GENERIC = new AdError2(1, "error");
    public static final AdError2 NO_FILL = new AdError2(2, "no fill");
    public static final AdError2 TIMEOUT = new AdError2(3, "timeout");
    public static final AdError2 NETWORK_ERROR = new AdError2(4, "network error");
    public static final AdError2 LOAD_FAILED = new AdError2(5, "load failed");
    public static final AdError2 SHOW_FAILED = new AdError2(6, "show failed");
    public static final AdError2 EXCEPTION = new AdError2(7, "exception");
    public static final AdError2 SHOW_EXCEPTION = new AdError2(8, "show exception");
    public static final AdError2 INIT_ERROR = new AdError2(9, "init error");
    public static final AdError2 NOT_SUPPORTED = new AdError2(10, "not supported");
    public static final AdError2 NULL_AD = new AdError2(11, "ad is null");
    public static final AdError2 AD_EXPIRED = new AdError2(12, "ad expired");
    /** Reported locally only; AdEventReporter never sends it. */
    public static final AdError2 NOT_REPORTED = new AdError2(13, "not reported");

    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same code, another message; the shared constant itself is left unchanged.
     */
    public AdError2 withMessage(String message) {
        // Example: NO_FILL.withMessage("x") has code 2 and message "x", and NO_FILL == that copy
        // is false.
        return new AdError2(code, message);
    }

    @Override
    public String toString() {
        // Example output for log lines: AdError2{code=2, message=no fill}.
        return "AdError2{code=" + code + ", message=" + message + '}';
    }
}
