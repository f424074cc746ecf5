/*
 * Fetches the client configuration, sending the locally held config version as a parameter, and
 * passes the response text to the common config manager once the request completes.
 */
package com.minovex.sandbox.model.common.config;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import app.support.CommonConfigManager;

public class NetworkConfigManager extends HttpRequestManager {

    public NetworkConfigManager() {
        super("http://matrix.config.example/matrix/clientConfig/getConfig", true);
    }

    public void getNetworkConfig() {
        // Falls back to "1" when reading the stored version throws for any reason.
        String version = "1";
        try {
            version = String.valueOf(CommonConfigManager.getInstance().getCommonConfig().getConfigVersion());
        } catch (Exception e) {
        }
        mParams.put("configVersion", version);
        readData(mParams, new HttpCallback() {

            @Override
            public void onSuccess(String value) {

            }

            @Override
            public void onError(String value) {

            }

            @Override
            public void onComplete(boolean success, String value) {
                // Runs on success and on failure alike, so updateCommonConfig receives error text
                // as well as config text.
                CommonConfigManager.getInstance().updateCommonConfig(value);
            }
        });
    }


}
