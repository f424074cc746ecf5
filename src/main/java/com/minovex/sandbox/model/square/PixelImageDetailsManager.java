/*
 * Reads one pixel page's details from a path built from its id. getUrl builds the same path under
 * StringConstants.thirdString.
 */
package com.minovex.sandbox.model.square;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import app.constants.StringConstants;

public class PixelImageDetailsManager extends HttpRequestManager {

    public PixelImageDetailsManager(String pixeId) {
        super(String.format("/pixelpages/%s", pixeId), true);
    }

    public static String getUrl(String pixelId) {
        // For example, the id "42" gives the base string followed by "/pixelpages/42".
        return String.format("%s/pixelpages/%s", StringConstants.thirdString, pixelId);
    }

    public void getDetailsInfo(HttpCallback callBack) {
        readData(mParams, callBack);
    }

}
