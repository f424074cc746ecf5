// Stand-in for the Chartboost SDK.
package com.chartboost.sdk.Events;

public class ChartboostClickError {
    public enum Code {
        INTERNAL(0), URI_INVALID(1), URI_UNRECOGNIZED(2);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public final Code code;

    public ChartboostClickError(Code code) {
        this.code = code;
    }
}
