/*
 * Base for request classes that each own one UrlRequest bound to a URL and send data through it.
 * The read, write and method-specific helpers all wrap the caller's HttpCallback in a
 * CallbackWrapper before handing it to UrlRequest, so a null callback is tolerated. cancelMovement
 * cancels whatever that one connection is doing. Subclasses supply the URL and build their calls
 * on these helpers.
 */
package com.minovex.sandbox.common.http.manager;

import app.http.UrlRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequestManager {
    /**
     * Method names for the method argument of sendDataWithMethod.
     */
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    protected UrlRequest mConnection;
    public HashMap<String, String> mParams = new HashMap<>();

    /**
     * The useApai flag is passed unchanged to UrlRequest.
     */
    public HttpRequestManager(String url, boolean useApai) {
        if (mConnection == null) {
            mConnection = new UrlRequest(url,useApai);
        }
    }

    public HttpRequestManager(String url) {
        this(url,false);
    }

    public void cancelMovement() {
        if (mConnection != null) {
            mConnection.cancel();
        }
    }

    public void readData(Map<String, String> params, HttpCallback httpCallback) {
        if (mConnection != null) {
            mConnection.getWithParams(params, new CallbackWrapper(httpCallback));
        }
    }

    public void writeData(Map<String, String> params, HttpCallback httpCallback) {
        if (mConnection != null) {
            mConnection.postForm(params,new CallbackWrapper(httpCallback));
        }
    }

    /**
     * String overload: the body goes through postJson rather than as form fields.
     */
    public void writeData(String params, HttpCallback httpCallback) {
        if (mConnection != null) {
            mConnection.postJson(params,new CallbackWrapper(httpCallback));
        }
    }

    public void sendDataWithMethod(String method,Map<String,String> params, HttpCallback httpCallback){
        if(mConnection!=null){
            mConnection.postFormTo(method,params,new CallbackWrapper(httpCallback));
        }
    }

    public static abstract class HttpCallback {

        /**
         * The default passes the response through unchanged; subclasses override it to reshape the
         * text.
         */
        public String transformResponse(String response) {
            return response;
        }

        public abstract void onSuccess(String result);

        public abstract void onError(String result);

        public abstract void onComplete(boolean isSuccess, String response);
    }
}
