// Stand-in for the ad SDK's UID2 plugin: the real one signs the user in to the UID2 token service and
// stores the token under "uid2_token" in the app's default preferences. The token service is not part
// of this build, so init stores nothing and the networks get no token.
package com.minovex.adsdk.uid2plugin;

import android.content.Context;

public class MinovexAdPlugin {
    public static void init(Context context) {
    }
}
