/*
 * Sends one cached event to the purchase sync endpoint as a JSON POST and reports whether the
 * server accepted it. Device and app details are read from the EventManager at call time and sent
 * as headers, and the body is the entity's stored JSON unchanged. The call runs synchronously
 * through the Firebase Performance wrapper, so it blocks the calling thread until a response or a
 * timeout.
 */
package com.minovex.purchase_v3.event;

import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.purchase_v3.db.EventEntity;
import com.minovex.purchase_v3.manager.PurchaseManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UploadEvent {

    private static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";

    private static final String RELEASE_HOST = "https://api.example";
    private static final String DEBUG_HOST = "https://test-api.example";

    private final OkHttpClient okHttpClient;
    private final boolean debug;

    public UploadEvent(OkHttpClient okHttpClient, boolean isDebug) {
        this.okHttpClient = okHttpClient;
        this.debug = isDebug;
    }

    public boolean upload(EventEntity eventEntity, EventManager manager) {
        String packName = manager.packageName;
        String luid = manager.luid;
        String uuid = manager.uuid;
        String version = manager.versionName;
        String language = manager.language;
        String time = manager.timezone;
        String country = manager.country;
        String abTest = manager.abTestTag;
        String category = manager.category;
        // Null or empty values for these five headers are replaced by ""; packName, version,
        // language and country are not, and OkHttp's addHeader rejects a null value, so those must
        // be set before an upload.
        if (TextUtils.isEmpty(luid)) {
            luid = "";
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = "";
        }
        if (TextUtils.isEmpty(abTest)) {
            abTest = "";
        }
        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        if (TextUtils.isEmpty(category)) {
            category = "";
        }
        String contentJson = eventEntity.getContentJson();
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON),
                contentJson);
        // debug selects the test host; the same path is appended to either.
        String host = debug ? DEBUG_HOST : RELEASE_HOST;
        Request request = new Request.Builder()
                .addHeader("app", packName)
                .addHeader("luid", luid)
                .addHeader("uuid", uuid)
                .addHeader("version", version)
                .addHeader("iap_sdk_version", "1.0.4")
                .addHeader("language", language)
                .addHeader("timezone", time)
                .addHeader("country", country)
                .addHeader("device_category", category)
                .addHeader("device_mobile_brand_name", Build.BRAND)
                .addHeader("device_mobile_model_name", Build.MODEL)
                .addHeader("device_mobile_marketing_name", Build.MODEL)
                .addHeader("abtest-group", abTest)
                .post(requestBody)
                .url(app.config.UrlConfig.redirect(okhttp3.HttpUrl.get(host + "/iapsync/v1/app/google_play")))
                .build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            // A non-2xx response falls through to return false without reading the body.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    PurchaseManager.log("upload fail body is null");
                    return false;
                }
                // body.string reads the whole body; text that is not JSON makes the JSONObject
                // constructor throw, and the catch below treats that as a failed upload.
                String result = body.string();
                PurchaseManager.log("upload response:" + result);
                JSONObject bodyJson = new JSONObject(result);
                JSONObject status = bodyJson.optJSONObject("status");
                if (status == null) {
                    PurchaseManager.log("upload fail status is null");
                    return false;
                }
                // optInt returns 0 when code is missing, so {"status":{"code":0}} and
                // {"status":{}} both count as success, while {"status":{"code":3}} logs the
                // message and fails.
                int code = status.optInt("code");
                if (code == 0) {
                    PurchaseManager.log("upload successful");
                    return true;
                } else {
                    PurchaseManager.log("upload fail:" + status.optString("message"));
                }
            }
        } catch (Exception e) {
            // Network errors, timeouts and parse errors all end here and count as a failed upload,
            // so the row stays cached.
            e.printStackTrace();
            PurchaseManager.log("upload exception:" + e.getMessage());
        }
        return false;
    }


}
