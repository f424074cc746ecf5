/*
 * Fetches one production's A/B parameter config over HTTP on a background thread and hands the raw
 * "data" JSON and its parsed AbFullConfig back on the UI thread. The constructor fixes the HTTP
 * client and endpoint once. request() runs the blocking requestAbFullConfig on AbThreadUtil's
 * single thread, parses the result, and posts to the listener only when parsing yields a config. A
 * network, status or JSON failure inside the fetch gives a null string and no callback.
 */
package com.minovex.abtest.business.remote;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.remote.https.HttpsFixUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class AbConfigLoader {

    /**
     * Endpoint without query parameters: base host + "pm/abtest/v5/production/" + productionId +
     * "/params"; query parameters are added on each request.
     */
    private final String mUrl;
    private final AbInitParams mAbInitParams;
    private final OkHttpClient mOkHttpClient;

    public AbConfigLoader(AbInitParams abInitParams) {
        this.mAbInitParams = abInitParams;
        // Routes OkHttp's log lines into AbTestLog; the level set below decides whether anything
        // is produced at all.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(attrIdSet123 -> {
            AbTestLog.log("getRemoteConfig: " + attrIdSet123);
        });
        if (abInitParams.isShowLog()) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        //添加ssl
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        String baseUrl;
        if (abInitParams.isDebug()) {
            baseUrl = "https://api-test.abservice.example/";
        } else {
            baseUrl = "https://api.abservice.example/";
        }
        // Checked after the debug choice, so the stage host overrides both the test and the
        // production host.
        if (AbDebugUtil.isIsRemoteStage()) {
            baseUrl = "https://api-stage.abservice.example/";
        }

        mUrl = baseUrl + "pm/abtest/v5/production/" + abInitParams.getProductionId() + "/params";
    }

    /**
     * Blocking call (execute), so it must run off the UI thread. Returns the response's "data"
     * object re-serialized as a string, or null on any Throwable: non-2xx status, null or empty
     * body, missing "data", bad JSON or I/O error. The IOExceptions thrown inside only route into
     * that null return.
     */
    private String requestAbFullConfig(long localConfigVersionCode, AbUserTagData abUserTagData) {
        try {
            HttpUrl.Builder urlBuilder = app.config.UrlConfig.redirect(HttpUrl.parse(mUrl)).newBuilder();
            urlBuilder.addQueryParameter("expOriginType", AbCenterHelper.From.ABTEST_SDK.getName());
            // Sends the locally stored config version so the server can compare it with its own.
            urlBuilder.addQueryParameter("versionCode", String.valueOf(localConfigVersionCode));
            urlBuilder.addQueryParameter("firstAppVersion", abUserTagData.getFirstAppVersion());
            urlBuilder.addQueryParameter("country", AbCenterUtil.getCountry(mAbInitParams.getContext()));

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder().url(url).build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    throw new IOException("response body is null");
                }
                String responseBodyString = responseBody.string();
                if (TextUtils.isEmpty(responseBodyString)) {
                    throw new IOException("response body to string is null");
                }
                JSONObject jsonObject = new JSONObject(responseBodyString);
                // getJSONObject throws when "data" is absent or not an object, which ends in the
                // catch and a null result.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                return dataJson.toString();
            }
            response.close();
            throw new IOException("response not successful");
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * With a null listener nothing is fetched at all. The listener receives the same data string
     * that was parsed, plus the parsed config.
     */
    public void request(long localConfigVersionCode, AbUserTagData abUserTagData, AbConfigListener listener) {
        if (listener == null) {
            return;
        }
        AbThreadUtil.runOnSingleThread(() -> {
            String responseBodyString = requestAbFullConfig(localConfigVersionCode, abUserTagData);
            //解析配置
            AbFullConfig abFullConfig = AbFullConfig.getFromJson(responseBodyString);
            // A failed fetch or unparsable config ends here, so the listener is never called and
            // cannot tell failure from a slow request.
            if (abFullConfig == null) {
                return;
            }
            AbThreadUtil.runOnUiThread(() -> {
                listener.onResult(responseBodyString, abFullConfig);
            });
        });

    }

    public interface AbConfigListener {
        /**
         * remoteConfigVersionJson holds the whole "data" JSON string returned by
         * requestAbFullConfig.
         */
        void onResult(String remoteConfigVersionJson, AbFullConfig remoteAbFullConfig);
    }
}
