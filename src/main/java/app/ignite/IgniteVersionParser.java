/*
 * Reads a JSON response into an IgniteVersionInfo holding a version string and a support flag. The
 * version comes from data.igniteVersion and is empty when absent. The flag turns true when any
 * entry in data.features has a type equal to GET_PROPERTY, ignoring case; the array is scanned
 * from the end and the scan stops at the first hit. Missing keys leave the defaults in place, and
 * any exception is logged while the values gathered so far are returned.
 */
package app.ignite;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ignite.info.IgniteVersionInfo;
import app.log.LogUtils;

public final class IgniteVersionParser {
    public static IgniteVersionInfo parse(JSONObject jsonObject) {
        boolean isSupported = false;
        String version = "";
        try {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (null != data) {
                    version = data.optString("igniteVersion","");
                    if (data.has("features")) {
                        JSONArray features = data.optJSONArray("features");
                        if (null != features) {
                            for (int i = features.length() - 1; i >= 0; --i) {
                                JSONObject feature = features.optJSONObject(i);
                                if (feature.has("type")) {
                                    String type = feature.optString("type", "");
                                    if ("GET_PROPERTY".equalsIgnoreCase(type)) {
                                        isSupported = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.log("IgniteVersionParser: exception on parse: %s", exception.getMessage());
        }
        return new IgniteVersionInfo(isSupported, version);
    }

}
