/*
 * Fetches A/B test configuration from a remote endpoint in the background, merges any returned
 * data to disk and reports the outcome. doInBackground builds query parameters from device, locale
 * and stored attribution values, calls the server, merges a response that has data and reloads the
 * merged data from disk. When the server answered, onPostExecute calls onRequestComplete to store
 * the server version code, the user layer and the version, country and language used. Those stored
 * values decide on the next run whether the cached version code is sent or "0".
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.model.AbFinalData;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestUtil;
import com.minovex.abtest.util.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AbRequestTask extends AsyncTask<Object, Object, Object[]> {
    public static final String KEY_CONFIG_USER_LAYER = "abtest-v4-userLayer";
    public static final String KEY_CONFIG_VERSION_CODE = "abtest-v4_9-config-vcode";
    public static boolean isDev = false;

    private final String TAG = "AbTest";
    private final String KEY_CONFIG_VERSION = "abtest-v4-version";
    private final String KEY_CONFIG_COUNTRY = "abtest-v4_country";
    private final String KEY_CONFIG_LANGUAGE = "abtest-v4_language";

    /**
     * Result codes placed in slot 0 of the background result; both OK codes count as success in
     * onPostExecute, and only LOST does not.
     */
    private final int RESPONSE_OK = 1;
    private final int RESPONSE_OK_NO_UPDATE = 2;
    private final int RESPONSE_LOST = 3;

    private AbInitParams initParams;
    private String curVersion;
    private String curCountry;
    private String curLanguage;
    /**
     * Filled from the parsed response in doInBackground and read later by onRequestComplete on the
     * main thread.
     */
    private String serverVersionCode;
    private String serverUserLayer;

    public AbRequestTask() {
    }

    private String fetchConfig() {
        Context context = initParams.getContext();

        // Order matters: getLanguage reads curCountry, and getConfigVersionCode calls equals on
        // all three current values, so they must be set first.
        curCountry = AbTestUtil.getCountry(context);
        curVersion = AbTestUtil.getVersionName(context);
        curLanguage = getLanguage();

        Map<String, String> params = new HashMap<>();
        params.put("productionId", initParams.getProductionId());
        params.put("abTestGroupId", initParams.getGroupId());
        params.put("version", curVersion);
        params.put("versionCode", getConfigVersionCode());
        params.put("country", curCountry);
        params.put("language", curLanguage);
        // Attribution values are sent only when stored and non-empty; absent ones are left out of
        // the query.
        String afStatus = AbTestUtil.getStringValue(context, "abtest-af_status");
        if (!TextUtils.isEmpty(afStatus)) {
            params.put("afStatus", afStatus);
        }

        String mediaSource = AbTestUtil.getStringValue(context, "abtest-media_source");
        if (!TextUtils.isEmpty(mediaSource)) {
            params.put("mediaSource", mediaSource);
        }

        String campaignId = AbTestUtil.getStringValue(context, "abtest-campaign_id");
        if (!TextUtils.isEmpty(campaignId)) {
            params.put("campaignId", campaignId);
        }

        params.put("deviceCategory", AbTestUtil.getDeviceCategory(context));

        String luid = initParams.getLuid();
        if (!TextUtils.isEmpty(luid)) {
            params.put("luid", luid);
        }

        String userLayer = AbTestUtil.getStringValue(context, KEY_CONFIG_USER_LAYER);
        if (!TextUtils.isEmpty(userLayer)) {
            params.put("userLayer", userLayer);
        }

        HttpUtil.setContext(context);
        // isDev wins over the debug flag; with neither set the production host is used.
        String domain = isDev ? "https://matrixdev.abtest.example" :
                initParams.isDebug() ? "https://testmatrix.abtest.example" : "https://matrix.abtest.example";
        return HttpUtil.doGet(domain + "/matrix/v4.9/abtest/getConfig", params);
    }

    // The cached version code is only sent while version, country and language are unchanged.
    private String getConfigVersionCode() {
        Context context = initParams.getContext();
        String configVersion = AbTestUtil.getStringValue(context, KEY_CONFIG_VERSION);
        String configCountry = AbTestUtil.getStringValue(context, KEY_CONFIG_COUNTRY);
        String configLanguage = AbTestUtil.getStringValue(context, KEY_CONFIG_LANGUAGE);

        boolean isChange = !curVersion.equals(configVersion) || !curCountry.equals(configCountry) || !curLanguage.equals(configLanguage);
        // Example: stored version "1.2" with current "1.3" makes isChange true and sends "0"; with
        // all three equal a stored code such as "17" is sent, and an empty stored code still gives
        // "0".
        String versionCode = "0";
        if (!isChange) {
            String vcode = AbTestUtil.getStringValue(context, KEY_CONFIG_VERSION_CODE);
            if (!TextUtils.isEmpty(vcode)) {
                versionCode = vcode;
            }
        }
        return versionCode;
    }

    private String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Chinese in Hong Kong or Taiwan becomes "zh_TW"; Chinese elsewhere, e.g. country "CN",
        // stays "zh".
        if ("zh".equals(language) && ("HK".equals(curCountry) || "TW".equals(curCountry))) {
            return language + "_TW";
        }
        return language;
    }

    /**
     * Called from onPostExecute only when the response was not lost, so the cached keys change
     * only after the server answered.
     */
    public void onRequestComplete() {

        AbTestUtil.setStringValue(initParams.getContext(), KEY_CONFIG_VERSION_CODE, serverVersionCode);

        if (!TextUtils.isEmpty(serverUserLayer)) {
            String localUserLayer = AbTestUtil.getStringValue(initParams.getContext(), KEY_CONFIG_USER_LAYER);
            // An unchanged user layer sends no event, so the event fires once per new value.
            if (!serverUserLayer.equals(localUserLayer)) {
                AbTestUtil.setStringValue(initParams.getContext(), KEY_CONFIG_USER_LAYER, serverUserLayer);

                Bundle bundle = new Bundle();
                // Values over 90 characters are split: a 150-character layer gives tags_1 with the
                // first 90 and tags_2 with the remaining 60; everything past 90 goes into tags_2
                // uncut.
                if (serverUserLayer.length() <= 90) {
                    bundle.putString("tags_1", serverUserLayer);
                } else {
                    bundle.putString("tags_1", serverUserLayer.substring(0, 90));
                    bundle.putString("tags_2", serverUserLayer.substring(90));
                }
                initParams.getEventCallback().sendEvent("user_layer", bundle);
            }
        }

        AbTestUtil.setStringValue(initParams.getContext(), KEY_CONFIG_VERSION, curVersion);
        AbTestUtil.setStringValue(initParams.getContext(), KEY_CONFIG_COUNTRY, curCountry);
        AbTestUtil.setStringValue(initParams.getContext(), KEY_CONFIG_LANGUAGE, curLanguage);
    }

    @Override
    protected Object[] doInBackground(Object... objects) {
        // Expects the init params in slot 0 and fallback response JSON in slot 1; that JSON is
        // returned unless a response with data replaces it.
        initParams = (AbInitParams) objects[0];
        String responseJson = (String) objects[1];

        boolean hasData = false;
        int responseResult = RESPONSE_OK;
        String response = fetchConfig();

        if (response == null) {
            responseResult = RESPONSE_LOST;
        } else {
            // A parse failure leaves hasData false, so the outcome is reported as OK with no
            // update rather than lost.
            try {

                JSONObject jsonObject = new JSONObject(response);
                hasData = !jsonObject.isNull("data");
                serverVersionCode = jsonObject.optString("versionCode");
                serverUserLayer = jsonObject.optString("userLayer");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hasData) {
                AbDataManager.mergeServerAbTestDataToDisk(initParams.getContext(), response);
                responseJson = response;
            } else {
                responseResult = RESPONSE_OK_NO_UPDATE;
            }
        }

        // Disk data is read for every outcome, so slot 2 is filled even when the request was lost.
        String abTestData = AbDataManager.loadAbTestDataFromDisk(initParams.getContext());
        AbFinalData abFinalData = AbDataManager.getGson().fromJson(abTestData, AbFinalData.class);

        return new Object[]{responseResult, responseJson, abFinalData};
    }

    @Override
    protected void onPostExecute(Object[] strings) {
        if (initParams == null) {
            return;
        }

        // The request time is stored for every outcome, including a lost request.
        AbTestUtil.setLongValue(initParams.getContext(), "abtest-v4-last_request_time", System.currentTimeMillis());
        int responseResult = (int) strings[0];

        boolean isSuccess = responseResult != RESPONSE_LOST;

        if (isSuccess) {
            onRequestComplete();
        }

        // Only remote result mode forwards the result; slot 2's data goes to AbResultManager with
        // isSuccess as the requested flag.
        if (initParams.getAbResultMode().isRemoteMode()) {
            AbResultManager.get().markGetRemoteResult(isSuccess, (AbFinalData) strings[2]);
        }
    }
}
