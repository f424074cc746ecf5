/*
 * Produces a stable per-install id off the calling thread. asynGenerator runs generate on the
 * configured executor or on a fresh thread, and generate asks SandBoxInLUIDCache first so later
 * runs return the stored value. The Builder gathers settings, the private constructor copies them
 * into final fields, and build() refuses a missing context. The callback is invoked on that worker
 * thread, not on the caller's.
 */
package com.drarania.luid;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

/**
 * Gives the install its LUID, a long-lived user id. An id already in the sandbox cache is reused;
 * otherwise one is made here from the package name and the client uuid (a random one when there
 * is no uuid) and stored in the cache. There is no LUID server, so the OkHttp client and version
 * settings are kept but not sent anywhere.
 */
public class LUIDGenerator {
    private final Context context;
    private final OkHttpClient okHttpClient;
    private final boolean debug;
    private final String fileDirName;
    private final String uuid;
    private final String packageName;
    private final int versionCode;
    private final String versionName;
    private final Executor executor;

    private LUIDGenerator(Builder b) {
        context = b.context;
        okHttpClient = b.okHttpClient;
        debug = b.debug;
        fileDirName = b.fileDirName;
        uuid = b.uuid;
        packageName = b.packageName;
        versionCode = b.versionCode;
        versionName = b.versionName;
        executor = b.executor;
    }

    /**
     * Runs on the executor (on a new thread when none was set) and calls back there.
     */
    public void asynGenerator(ICallback callback) {
        // The task captures the callback; with a null callback the id is still generated and
        // cached for later calls.
        Runnable task = () -> {
            String uid = generate();
            if (callback != null) {
                callback.onLUIDGenerated(uid);
            }
        };
        if (executor != null) {
            executor.execute(task);
        } else {
            // Without an executor each call starts its own thread named "luid", which ends once
            // the callback returns.
            new Thread(task, "luid").start();
        }
    }

    private String generate() {
        // A new cache object per call; it only resolves the file path, and reading happens in
        // getUID.
        SandBoxInLUIDCache cache = new SandBoxInLUIDCache(context, fileDirName);
        String uid = cache.getUID();
        // Any non-empty cached value wins, so the id stays fixed even if uuid or packageName
        // change later.
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        // With a uuid the id is name-based (a version 3 UUID over the bytes of
        // "packageName:uuid"), so the same pair always gives the same id, even after the cache
        // file is lost. A null packageName becomes the text null in the seed. Without a uuid the
        // id is random and stays stable only through the cache.
        if (TextUtils.isEmpty(uuid)) {
            uid = UUID.randomUUID().toString();
        } else {
            String seed = packageName + ":" + uuid;
            uid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        }
        // Dropping the dashes turns the 36-character UUID text into 32 hex characters.
        uid = uid.replace("-", "");
        // The save result is ignored: if writing fails the id is still returned, and the next run
        // computes one again, the same one when a uuid is set.
        cache.saveUID(uid);
        return uid;
    }

    public interface ICallback {
        void onLUIDGenerated(String uid);
    }

    public static class Builder {
        private Context context;
        private OkHttpClient okHttpClient;
        private boolean debug;
        /**
         * Defaults to the same directory as SandBoxInLUIDCache's one-argument constructor.
         */
        private String fileDirName = SandBoxInLUIDCache.DEFAULT_DIR;
        private String uuid;
        private String packageName;
        private int versionCode;
        private String versionName;
        private Executor executor;

        public Builder setContext(Context context) {
            // Only the application context is kept; a null context here throws
            // NullPointerException before build's own check.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setFileDirName(String fileDirName) {
            this.fileDirName = fileDirName;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public LUIDGenerator build() {
            // context is the only required setting; uuid and packageName may stay null.
            if (context == null) {
                throw new IllegalStateException("context is required");
            }
            return new LUIDGenerator(this);
        }
    }
}
