/*
 * Forwards every HttpCallback event to an inner callback that may be null, so a request can be
 * sent with no listener at all. With no delegate, events are dropped and transformResponse returns
 * null instead of the raw response.
 */
package com.minovex.sandbox.common.http.manager;

public class CallbackWrapper extends HttpRequestManager.HttpCallback{
    /**
     * Set once by the constructor; null is allowed and checked on every call.
     */
    private HttpRequestManager.HttpCallback delegate;

    public CallbackWrapper(HttpRequestManager.HttpCallback callback) {
        this.delegate = callback;
    }

    @Override
    public String transformResponse(String response) {
        if (delegate != null) {
            return delegate.transformResponse(response);
        }
        return null;
    }

    @Override
    public void onSuccess(String result) {
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }
    @Override
    public void onError(String result) {
        if (delegate != null) {
            delegate.onError(result);
        }
    }
    @Override
    public void onComplete(boolean isSuccess, String response) {
        if (delegate != null) {
            delegate.onComplete(isSuccess, response);
        }
    }
}
