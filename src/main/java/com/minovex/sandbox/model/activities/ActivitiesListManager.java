/*
 * Requests the /exlinks endpoint through the shared HTTP request base with an empty parameter set,
 * reporting to the caller's callback.
 */
package com.minovex.sandbox.model.activities;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

public class ActivitiesListManager extends HttpRequestManager {

    public ActivitiesListManager() {
        super("/exlinks", true);
    }

    public void getDetailsInfo(HttpCallback callback) {
        mParams.clear();
        readData(mParams, callback);
    }

}
