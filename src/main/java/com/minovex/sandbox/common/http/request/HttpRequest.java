/*
 * The outer class holds no state of its own; ResponseCallback is static, so it is created without
 * any HttpRequest instance.
 */
package com.minovex.sandbox.common.http.request;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

/**
 * Holder of the callback form that tells a result from the cache apart from one from the network.
 */
public class HttpRequest {

    /**
     * A HttpCallback for the request managers: data arrives in onSuccess with isCache true for the
     * cached copy and false for the network answer; an answer without data or a cancelled call
     * goes to onFailure, transport and server errors to onError.
     */
    public static abstract class ResponseCallback extends HttpRequestManager.HttpCallback {

        public abstract void onSuccess(boolean isCache, String json);

        public abstract void onFailure(String error);

        @Override
        public void onSuccess(String result) {
            // The one-argument success path never delivers data here; results reach subclasses
            // only through onComplete.
            onFailure("canceled");
        }

        @Override
        public void onComplete(boolean isCache, String response) {
            // A null response from either source goes to onFailure, so the two-argument onSuccess
            // always gets a non-null string.
            if (response == null) {
                onFailure("no data");
            } else {
                onSuccess(isCache, response);
            }
        }
    }
}
