/*
 * Publishes an uploaded image by sending a JSON body with its URL and signature to "/user/upload".
 * If building or sending throws, the exception is only logged and the callback is never called.
 */
package com.minovex.sandbox.model.setting;

import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import org.json.JSONObject;

public class ImagePublishManager extends HttpRequestManager {
    public ImagePublishManager() {
        super("/user/upload", true);
    }

    public void doPublish(String imgUrl, String signature, HttpCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("img_url", imgUrl);
            object.put("signature", signature);
            writeData(object.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
