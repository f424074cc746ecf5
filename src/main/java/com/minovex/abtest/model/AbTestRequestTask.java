/*
 * Fetches an A/B test configuration over HTTP on a background thread and hands the response to a
 * callback on the main thread. execute takes five arguments in order: a Context, group id, URL,
 * current config revision and app name. fetchConfig turns these into request parameters, adding
 * app version, country and language. A response is accepted only if it parses with a non-zero
 * configVersion, which is then stored through AbTestConfig.
 */
package com.minovex.abtest.model;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minovex.abtest.util.AbTestConfig;
import com.minovex.abtest.util.AbTestHttp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AbTestRequestTask extends AsyncTask<Object,Void,String> {
    private IRequestCallback callback;
    public AbTestRequestTask(IRequestCallback callback){
        this.callback=callback;
    }

    @Override
    protected String doInBackground(Object... objects) {
        // A missing argument throws an index error, and a null one throws on toString.
        Context context= (Context) objects[0];
        String abGroupId= objects[1].toString();
        String url= objects[2].toString();
        String curConfigRevision= objects[3].toString();
        String app=objects[4].toString();
        String result=fetchConfig(context,abGroupId,url,curConfigRevision,app);

        if(TextUtils.isEmpty(result)){
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            int serverRevisionInt = jsonObject.optInt("configVersion", 0);
            // A missing or zero configVersion means there is no usable config, so the callback
            // receives null.
            if (serverRevisionInt == 0) {
                return null;
            }
            // For example, {"configVersion":7,...} stores "7" and returns the whole JSON text.
            AbTestConfig.setConfigVersion("" + serverRevisionInt);
        }
        catch (Exception e){
            // If the text is not valid JSON, the error is only printed and the raw text is still
            // returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // s is null when the response was empty or rejected.
        if(callback!=null){
            callback.callback(s);
        }
    }

    private String fetchConfig(Context context,String abGroupId,String url,String curRevision,String app){
        Map<String,Object> params=new HashMap<>();
        params.put("abTestGroupId",abGroupId);
        params.put("version", AbTestHttp.getVersion(context));
        params.put("app",app);
        String countryCode=getSimCountry(context);
        params.put("country",countryCode);
        params.put("configVersion",curRevision);
        String language=Locale.getDefault().getLanguage();
        // Adds a Traditional Chinese suffix to Chinese on Hong Kong and Taiwan SIMs, so "zh" becomes
        // "zh_tw".
        if("zh".equalsIgnoreCase(language) && ("hk".equalsIgnoreCase(countryCode)||"tw".equalsIgnoreCase(countryCode))) {
            language = language + "_tw";
        }
        params.put("language",language);
        // AbTestHttp is initialized with the context right before each request.
        AbTestHttp.init(context);
        return AbTestHttp.request(url, params);
    }


    public static String getSimCountry(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountry = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) return simCountry;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Falls back to the locale's country, lowercased to match the SIM ISO form, when there is
        // no SIM country or the lookup throws.
        return Locale.getDefault().getCountry().toLowerCase();
    }
}
