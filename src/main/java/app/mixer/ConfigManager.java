/*
 * An immutable bundle of a context, a mode number and a caller name, plus a static helper that
 * reads the installed app's version code.
 */
package app.mixer;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.minovex.adsdk.common.AppHolder;

/**
 * What the app hands to AdFacade.start: its context, the run mode (a DebugFlags TYPE_*) and the
 * name of the caller.
 */
public class ConfigManager {
    private final Context context;
    private final int adType;
    private final String source;

    public ConfigManager(Context context, int adType, String source) {
        // Keeps only the application context, so holding this object does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.adType = adType;
        this.source = source;
    }

    public Context getContext() {
        return context;
    }

    public int getAdType() {
        return adType;
    }

    public String getSource() {
        return source;
    }

    /** The app's version code, sent with every ad event; 0 before the SDK has a context. */
    public static long getAdVersionCode() {
        // Reads the SDK's shared holder, not a stored context, so the helper works without an
        // instance.
        Context context = AppHolder.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (Throwable e) {
            return 0;
        }
    }
}
