/*
 * Builds requests against one endpoint fixed at construction and hands them to BaseRequest. The
 * constructor resolves a relative path against UrlConfig.thirdString. Each sending method first
 * checks baseUrl with EventFilter.isInvalid and reports a rejected URL through onError, then
 * returns without any callback when its payload is null. GET parameters go into the query string,
 * POST data goes as a form or JSON body, and postFormTo sends a form with PUT or DELETE.
 */
package app.http;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.sandbox.common.http.manager.CallbackWrapper;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import net.OkHttpManager;

import app.config.UrlConfig;

import text.EventFilter;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UrlRequest extends BaseRequest {

    /**
     * Already resolved, so every method sends to this exact string.
     */
    protected String baseUrl;

    public UrlRequest(String url, boolean async) {
        super(async);
        baseUrl = resolveUrl(url);
    }

    @NonNull
    public static String resolveUrl(@Nullable String url) {
        return isAbsoluteUrl(url) ? url : (UrlConfig.thirdString + url);
    }

    private static boolean isAbsoluteUrl(String url) {
        // Empty or null counts as relative, so it gets the prefix.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return uri.isAbsolute();
    }

    /**
     * Get请求网络来获取数据
     */
    public void getWithParams(Map<String, String> params, HttpRequestManager.HttpCallback bc) {
        if (EventFilter.isInvalid(baseUrl)) {
            if (bc != null)
                bc.onError("It is invalid connection url to server!");
            return;
        }

        // A null map sends nothing and calls no callback; an empty map sends baseUrl with no query
        // string.
        if (params == null) {
            return;
        }

        // Any exception while building or sending is only printed; the callback is not told.
        try {
            HttpUrl.Builder urlBuilder = newUrlBuilder(baseUrl);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                urlBuilder.addQueryParameter(key, value);
            }

            get(urlBuilder.build(), bc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postFormTo(String method, Map<String, String> params, CallbackWrapper bc) {
        if (EventFilter.isInvalid(baseUrl)) {
            if (bc != null)
                bc.onError("It is invalid connection url to server!");
            return;
        }

        if (params == null) {
            return;
        }
        FormBody.Builder builder = newFormBody();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.add(key, value);
        }

        // Only PUT and DELETE are sent; any other method string is dropped by executePutOrDelete.
        executePutOrDelete(method, baseUrl, builder.build(), bc);

    }

    /**
     * Post http请求
     */
    public void postJson(String json, HttpRequestManager.HttpCallback bc) {
        if (EventFilter.isInvalid(baseUrl)) {
            if (bc != null)
                bc.onError("It is invalid connection url to server!");
            return;
        }

        if (json == null) {
            return;
        }
        // The JSON string is sent unchanged as a UTF-8 body.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json);
        post(baseUrl, body, bc);
    }

    public void postForm(Map<String, String> params, HttpRequestManager.HttpCallback bc) {

        if (EventFilter.isInvalid(baseUrl)) {
            if (bc != null)
                bc.onError("It is invalid connection url to server!");
            return;
        }

        if (params == null) {
            return;
        }

        FormBody.Builder builder = newFormBody();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.add(key, value);
        }
        post(baseUrl, builder.build(), bc);
    }

    /**
     * Protected so subclasses can change how form bodies are built.
     */
    protected FormBody.Builder newFormBody() {
        return OkHttpManager.INSTANCE.newFormBuilder();
    }

    public HttpUrl.Builder newUrlBuilder(@NonNull String baseUrl) {
        return OkHttpManager.INSTANCE.newUrlBuilder(baseUrl);
    }
}
