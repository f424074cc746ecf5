// Stand-in for the Chartboost SDK.
package com.chartboost.sdk.Events;

public class ChartboostShowError {
    public enum Code {
        INTERNAL(0), SESSION_NOT_STARTED(1), AD_ALREADY_VISIBLE(2), INTERNET_UNAVAILABLE(3), PRESENTATION_FAILURE(4), NO_CACHED_AD(5);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public final Code code;

    public ChartboostShowError(Code code) {
        this.code = code;
    }
}
