/*
 * Fetches details for one bonus, whose id is appended to the request path, sending an empty
 * parameter set.
 */
package com.minovex.sandbox.model.activities;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

public class BonusDetailsManager extends HttpRequestManager {

    public BonusDetailsManager(String bonusId) {
        super("/bonus/" + bonusId, false);
    }

    public void getDetailsInfo(HttpCallback callback) {
        mParams.clear();
        readData(mParams, callback);
    }
}
