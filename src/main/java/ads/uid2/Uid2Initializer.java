/*
 * Starts the ad SDK's UID2 plugin with the application context and logs it; any Throwable from
 * either call is swallowed, so startup carries on.
 */
package ads.uid2;

import android.content.Context;

import com.minovex.adsdk.uid2plugin.MinovexAdPlugin;

import util.AdLog;

public class Uid2Initializer {

    public static void initUid2(Context applicationContext) {
        try {
            MinovexAdPlugin.init(applicationContext);
            AdLog.log("ADSDK_Uid2Manager","init");
        } catch (Throwable e){
            // failures are ignored
        }
    }

}
