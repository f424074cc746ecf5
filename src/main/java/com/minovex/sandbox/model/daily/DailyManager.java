/*
 * Requests daily image data from the /daily endpoint through the shared HTTP request manager.
 */
package com.minovex.sandbox.model.daily;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

public class DailyManager extends HttpRequestManager {

    public DailyManager() {
        super("/daily", true);
    }

    public void getDailyData(HttpRequestManager.HttpCallback responseCallback) {
        // Clears any parameters left from an earlier call, so each request is sent with none.
        mParams.clear();
        readData(mParams, responseCallback);
    }

}
