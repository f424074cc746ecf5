/*
 * Sends HTTP requests through a shared OkHttp client and turns each reply into callback events.
 * GET goes through fetchUrl: with async set, a background thread first reads a cached body from
 * HttpRequestDao and posts it to the main thread, then fetches fresh data; otherwise it fetches at
 * once. POST, PUT and DELETE go straight to executeRequest. handleResponse unwraps a 200 reply as
 * a CommonResponse envelope, posts the outcome to the main looper and caches successful async
 * results by URL, while the call field lets cancel stop the latest request.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.bean.CommonResponse;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;
import com.minovex.sandbox.utils.base.JsonUtils;

import net.OkHttpManager;

import app.store.HttpRequestDao;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest {
    /**
     * Static, so every instance shares this one thread and cache lookups from all requests run one
     * after another.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * When true, GET first serves a cached body and successful responses of any method are written
     * to the cache; when false neither happens.
     */
    protected boolean async;

    /**
     * Overwritten by each executeRequest, so cancel and the cache key in handleResponse refer only
     * to the latest call of this instance.
     */
    private Call call;
    private Handler handler = new Handler(Looper.getMainLooper());

    public BaseRequest(boolean async) {
        this.async = async;
    }

    /**
     * With sync true the call blocks the calling thread and the response is handled there;
     * otherwise OkHttp runs it on its own threads and handleResponse runs from its callback.
     */
    private void executeRequest(Request request, HttpRequestManager.HttpCallback callback, boolean sync) {
        call = OkHttpManager.INSTANCE.getLongTimeClient().newCall(request);

        if (sync) {
            try {
                Response response = call.execute();
                handleResponse(call, callback, response);
            } catch (IOException e) {
                e.printStackTrace();
                // This failure reaches the callback directly on the calling thread, not through
                // handler.
                callback.onError(e.getMessage());
            }

        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (callback != null) {
                        handler.post(() -> callback.onError(e.getMessage()));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    handleResponse(call, callback, response);
                }
            });
        }
    }

    /**
     * Only the async branch touches the cache, and its lookup runs on executor, off the calling
     * thread; the other branch enqueues, so get does not block the caller.
     */
    private void fetchUrl(final HttpUrl url, final HttpRequestManager.HttpCallback callback) {
        final Request request = new Request.Builder().url(url).build();
        if (async) {
            executor.execute(() -> loadCachedOrFetch(url, callback, request));
        } else {
            executeRequest(request, callback, false);
        }
    }

    /**
     * Outcomes in order: non-200 gives onError with the HTTP message, an unreadable body gives
     * onError, a canceled call gives onSuccess(null), status code 0 gives onComplete(false, data
     * as JSON) or onComplete(false, null) when data is null, another code gives onError with the
     * server message, and a parse failure gives onError with the raw body.
     */
    private void handleResponse(Call call, HttpRequestManager.HttpCallback callback, Response response) throws IOException {
        if (response.code() != 200) {
            if (callback != null) {
                handler.post(() -> notifyHttpError(callback, response));
            }
            if (response.body() != null) {
                response.body().close();
            }
            return;
        }
        try {
            String jsonString = null;
            try {
                jsonString = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonString == null) {
                if (callback != null) {
                    handler.post(() -> failNullBody(callback));
                }
                return;
            }

            try {
                CommonResponse res = JsonUtils.fromJson(jsonString, CommonResponse.class);
                // Checked after parsing, so a call canceled while its body was being read is
                // reported as onSuccess(null) rather than as data.
                if (call != null && call.isCanceled() && callback != null) {
                    handler.post(() -> notifyCanceled(callback));
                    return;
                }

                if (res.status.code == 0) {
                    if (callback != null) {
                        Object resultObj = res.data;
                        if (resultObj == null) {
                            handler.post(() -> notifyEmpty(callback));
                        } else {
                            String result = JsonUtils.toJson(resultObj);
                            // transformResponse runs on the network or calling thread; only the
                            // final onComplete is posted to the main thread.
                            String callbackResult = callback.transformResponse(result);
                            handler.post(() -> notifySuccess(callback, callbackResult));
                            if (async) {
                                // The key is the full URL including its query string, the same
                                // string loadCachedOrFetch looks up, so a later async GET of that
                                // URL receives this transformed result first.
                                HttpRequestDao.getInstance(App.application).save(this.call.request().url().toString(), callbackResult);
                            }
                        }
                    }
                } else if (callback != null) {
                    handler.post(() -> notifyStatusError(callback, response, res));
                }
            } catch (Exception e) {
                // Covers malformed JSON and an envelope with no status; the callback receives the
                // raw text.
                if (callback != null) {
                    String finalJsonString = jsonString;
                    handler.post(() -> notifyRawError(callback, response, finalJsonString));
                }
            }
        } finally {
            response.body().close();
        }
    }

    /**
     * Runs on the main thread: the cached copy arrives with true as its first argument, then a
     * fresh request is enqueued whose result arrives later with false.
     */
    private void deliverCachedJson(HttpRequestManager.HttpCallback callback, String json, Request request) {
        callback.onComplete(true, json);
        executeRequest(request, callback, false);
    }

    private void loadCachedOrFetch(HttpUrl url, HttpRequestManager.HttpCallback callback, Request request) {
        String json = HttpRequestDao.getInstance(App.application).getCachedJson(url.toString(), false);
        if (json != null && callback != null) {
            handler.post(() -> deliverCachedJson(callback, json, request));
        } else {
            executeRequest(request, callback, false);
        }
    }

    private static void notifyHttpError(HttpRequestManager.HttpCallback callback, Response response) {
        // For a 404 with message Not Found this yields "Not Found code#404".
        callback.onError(response.message() + " code#" + response.code());
    }

    private static void failNullBody(HttpRequestManager.HttpCallback callback) {
        callback.onError("jsonString is null");
    }

    private void executePost(String url, RequestBody body, HttpRequestManager.HttpCallback callback, boolean sync) {
        Request request = new Request.Builder().url(url).post(body).build();
        executeRequest(request, callback, sync);
    }

    /**
     * Only the most recent call is canceled; a repeated cancel is skipped because isCanceled is
     * already true.
     */
    public void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Only the exact strings PUT and DELETE build a request, sent asynchronously; any other method
     * sends nothing and never calls the callback, and a null method throws NullPointerException
     * from the switch.
     */
    protected void executePutOrDelete(String method, String url, RequestBody body, HttpRequestManager.HttpCallback callback) {
        Request request = null;
        switch (method) {
            case "PUT":
                request = new Request.Builder().url(url).put(body).build();
                break;
            case "DELETE":
                request = new Request.Builder().url(url).delete(body).build();
                break;
        }
        if (request != null) {
            executeRequest(request, callback, false);
        }
    }

    private static void notifyCanceled(HttpRequestManager.HttpCallback callback) {
        callback.onSuccess(null);
    }

    private static void notifyEmpty(HttpRequestManager.HttpCallback callback) {
        callback.onComplete(false, null);
    }

    private static void notifySuccess(HttpRequestManager.HttpCallback callback, String callbackResult) {
        callback.onComplete(false, callbackResult);
    }

    private static void notifyStatusError(HttpRequestManager.HttpCallback callback, Response response, CommonResponse res) {
        // For status code 3 and message bad token this gives the content type followed by "====
        // bad token#3".
        callback.onError(response.body().contentType() + "==== " + res.status.message
                + "#" + res.status.code);
    }

    private static void notifyRawError(HttpRequestManager.HttpCallback callback, Response response, String finalJsonString) {
        callback.onError(response.body().contentType() + "==== " + finalJsonString);
    }

    /**
     * Plain post always passes sync false; dispatchPost with true is the blocking variant. Posts
     * never read the cache.
     */
    protected void post(String url, RequestBody body, HttpRequestManager.HttpCallback callback) {
        dispatchPost(url, body, callback, false);
    }

    protected void dispatchPost(String url, RequestBody body, HttpRequestManager.HttpCallback callback, boolean sync) {
        executePost(url, body, callback, sync);
    }

    protected void get(HttpUrl url, HttpRequestManager.HttpCallback callback) {
        fetchUrl(url, callback);
    }

}
