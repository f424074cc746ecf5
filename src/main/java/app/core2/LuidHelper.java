/*
 * Builds LUID generators configured with the shared OkHttp client, the attribution UUID and a
 * fixed app identity, then uses them to obtain or refresh a LUID. getLuid returns whatever is
 * cached right now, and on a miss starts asynchronous generation whose callback sets the Firebase
 * user ID and the client_uuid property. refreshLuid always regenerates and passes the result to
 * AttributionSdk. getClientUuid keeps the attribution UUID in a static field.
 */
package app.core2;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drarania.luid.LUIDGenerator;
import com.drarania.luid.SandBoxInLUIDCache;
import com.minovex.sandbox.App;

import attribution.AttributionSdk;
import net.OkHttpManager;

public class LuidHelper {

    public static LUIDGenerator buildLuidGenerator() {
        LUIDGenerator.Builder builder = new LUIDGenerator.Builder();
        builder.setOkHttpClient(OkHttpManager.INSTANCE.getClient());
        builder.setDebug(false);
        builder.setFileDirName(".luid");
        builder.setUuid(AttributionSdk.getUuid(App.application));
        builder.setPackageName("sandbox.pixel.number.coloring.book.page.art.free");
        builder.setContext(App.application);
        builder.setVersionCode(924);
        builder.setVersionName("3.44.0");
        builder.setUuid(AttributionSdk.getUuid(App.application));
        // The generator's work runs on AsyncTask.THREAD_POOL_EXECUTOR.
        builder.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return builder.build();
    }

    @Nullable
    public static String getLuid() {
        SandBoxInLUIDCache mySandBoxInLUIDCache = new SandBoxInLUIDCache(App.application);
        String temp = mySandBoxInLUIDCache.getUID();
        // A null or empty cache triggers generation, but this call still returns that null or
        // empty value; the new LUID reaches Firebase only through the callback.
        if (temp == null || temp.equals("")) {
            buildLuidGenerator().asynGenerator(new LUIDGenerator.ICallback() {
                @Override
                public void onLUIDGenerated(String uid) {
                    FirebaseAnalytics.getInstance(App.application).setUserId(uid);

                    FirebaseAnalytics fa = FirebaseAnalytics.getInstance(App.application);
                    fa.setUserProperty("client_uuid", getClientUuid());
                }
            });
        }

        return temp;
    }

    private static String cachedClientUuid;
    public static String getClientUuid() {
        // Only a non-null value is kept, so a null from AttributionSdk is requested again on the
        // next call.
        if (cachedClientUuid == null) {
            cachedClientUuid = AttributionSdk.getUuid(App.application);
        }

        return cachedClientUuid;
    }

    public static void refreshLuid() {
        buildLuidGenerator().asynGenerator(new LUIDGenerator.ICallback() {
            @Override
            public void onLUIDGenerated(String uid) {
                AttributionSdk.setLuid(uid);
            }
        });
    }
}
