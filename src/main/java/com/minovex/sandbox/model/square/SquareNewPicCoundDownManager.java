/*
 * Reads the new-picture countdown from "/pixelpages/count_down" using the shared params. It passes
 * false as the second constructor argument, where the details and push managers pass true.
 */
package com.minovex.sandbox.model.square;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

public class SquareNewPicCoundDownManager extends HttpRequestManager {

    public SquareNewPicCoundDownManager() {
        super("/pixelpages/count_down", false);
    }

    public void getData(HttpCallback callback) {
        readData(mParams, callback);
    }
}
