/*
 * Returns a fresh OkHttp builder on each call, so callers can add timeouts or interceptors without
 * affecting each other.
 */
package com.minovex.abtest.business.remote.https;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * HTTP clients of the A/B test SDK: TLS 1.2 or newer for https (on by default from Android 5,
 * the app's minimum), and plain http for a local server.
 */
public class HttpsFixUtil {

    private HttpsFixUtil() {
    }

    public static OkHttpClient.Builder getFixHttpsBuilder() {
        // MODERN_TLS applies to https URLs and CLEARTEXT to http; without CLEARTEXT OkHttp refuses
        // plain http.
        return new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
    }
}
