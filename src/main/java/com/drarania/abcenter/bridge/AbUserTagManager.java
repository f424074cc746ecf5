/*
 * Keeps one instance for the whole process, reached through get, which builds AbUserTagData from
 * three sources: the country and forced group read through AbCenterUtil, and the first app version
 * this class stores in preferences. init keeps the application context and records the installed
 * version name only while none is stored, so later upgrades leave the first version as it was. The
 * tag setters in AbCenterUtil call notifyUserTagChange after writing. It rebuilds the tags once
 * and hands that same snapshot to every registered listener.
 */
package com.drarania.abcenter.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the user's tags and tells observers when one changes. init must come first: before it
 * the tags read empty.
 */
public class AbUserTagManager {
    private static final String KEY_FIRST_APP_VERSION = "abcenter-first_app_version";

    /**
     * Copy-on-write, so a listener can be added while a notification is iterating; each
     * notification walks the list as it was when it began.
     */
    private final List<AbUserTagListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a thread reading the tags sees the context set by init on another thread.
     */
    private volatile Context context;

    private AbUserTagManager() {
    }

    public static AbUserTagManager get() {
        return Holder.instance;
    }

    /** Records the running version as the first app version when none is stored yet. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Tests for empty, not just null: when the version could not be read, "" is stored, and
        // the next init tries again.
        if (TextUtils.isEmpty(AbCenterSharedUtil.getStringValue(this.context, KEY_FIRST_APP_VERSION))) {
            String version = "";
            try {
                PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                version = info.versionName == null ? "" : info.versionName;
            } catch (Exception ignored) {
            }
            AbCenterSharedUtil.setStringValue(this.context, KEY_FIRST_APP_VERSION, version);
        }
    }

    public AbUserTagData generaAbUserTagData() {
        Context c = context;
        if (c == null) {
            return new AbUserTagData("", "", "");
        }
        return new AbUserTagData(AbCenterUtil.getCountry(c),
                AbCenterSharedUtil.getStringValue(c, KEY_FIRST_APP_VERSION), AbCenterUtil.getGroupId(c));
    }

    /** Observers stay registered for the life of the process. */
    public void observeAbUserTagChange(AbUserTagListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Called on the thread that changed the tag, with the tags as they are now. */
    public void notifyUserTagChange() {
        if (context == null) {
            return;
        }
        AbUserTagData data = generaAbUserTagData();
        for (AbUserTagListener listener : listeners) {
            listener.onChange(data);
        }
    }

    public interface AbUserTagListener {
        void onChange(AbUserTagData abUserTagData);
    }

    private static final class Holder {
        /**
         * Created once, on the first call to get, by class initialisation, which the JVM runs a
         * single time without extra locking.
         */
        private static final AbUserTagManager instance = new AbUserTagManager();
    }
}
