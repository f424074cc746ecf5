/*
 * Registers the device's push token with the backend whenever Firebase issues a new one. It also
 * hands the same token to AppsFlyer for uninstall tracking. The upload result is ignored, since
 * all three callbacks are empty.
 */
package com.minovex.sandbox.common.service;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import app.core.TokenRegistrationRequest;

public class PushInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token s is not passed on; uploadPushToken reads the current token again from
        // FirebaseInstanceId.
        uploadPushToken();
    }

    /**
     * 上传push token到服务器,这里同时上传appsFlyer Token
     */
    public static void uploadPushToken() {

        String token = FirebaseInstanceId.getInstance().getToken();

        TokenRegistrationRequest request = new TokenRegistrationRequest();
        request.registerToken(token, new HttpRequestManager.HttpCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(String result) {

            }

            @Override
            public void onComplete(boolean isSuccess, String errorAndResponse) {

            }
        });

        AppsFlyerLib.getInstance().updateServerUninstallToken(App.context,token);

    }
}
