// Stand-in for the Chartboost SDK.
package com.chartboost.sdk.Events;

public class ChartboostCacheError {
    public enum Code {
        INTERNAL(0), INTERNET_UNAVAILABLE(1), NETWORK_FAILURE(2), NO_AD_FOUND(3), SESSION_NOT_STARTED(4);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public final Code code;

    public ChartboostCacheError(Code code) {
        this.code = code;
    }
}
