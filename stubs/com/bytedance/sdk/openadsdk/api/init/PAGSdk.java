// Stand-in for the ByteDance Pangle (PAG) SDK: ad revenue reports go nowhere.
package com.bytedance.sdk.openadsdk.api.init;

import org.json.JSONObject;

public class PAGSdk {
    public static void setAdRevenue(JSONObject revenue) {
    }
}
