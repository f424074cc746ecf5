// Stand-in for the Fyber Marketplace SDK.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_ERROR, CONNECTION_TIMEOUT, NO_FILL, SERVER_INVALID_RESPONSE, SERVER_INTERNAL_ERROR,
    SDK_INTERNAL_ERROR, INVALID_INPUT, SPOT_DISABLED, UNSPECIFIED
}
