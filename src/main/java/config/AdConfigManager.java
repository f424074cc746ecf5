/*
 * Runs one shared start-up load for all registered listeners and separate one-off loads for single
 * requesters. The listener list and the loading flag are the shared state: addListener queues a
 * listener and starts the shared load unless one is running, and finish empties the list and
 * clears the flag. setConfig must come before a load finishes, because the file path needs that
 * ConfigManager's context; without it the listeners get an IllegalStateException. Listeners are
 * called on a new background thread, not the main thread.
 */
package config;

import android.content.Context;

import com.google.gson.Gson;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.http.UrlRequest;
import app.mediation.MediationManager;
import app.mixer.ConfigManager;

/**
 * Loads the ad config. Each load fetches it from the config service (CONFIG_PATH under the host
 * that app.config.UrlConfig points at) through the app's HTTP layer, keeps the answer as a JSON
 * file at the path the chosen mediation gives (MediationManager) and hands the parsed config to
 * the listeners on a background thread. When the fetch fails, the file kept from an earlier fetch
 * is read instead; with neither, the listeners hear a FileNotFoundException.
 */
public class AdConfigManager {

    public interface ConfigListener {
        void onSuccess(AdConfigResult result);

        void onError(Throwable throwable);
    }

    private static final String CONFIG_PATH = "/matrix/adConfig/getConfig";

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    /**
     * Guarded by its own lock; listeners wait here until the next shared load finishes.
     */
    private final List<ConfigListener> listeners = new ArrayList<>();
    private ConfigManager config;
    /**
     * Volatile so the worker thread in finish and the caller of load see the same value; it only
     * guards the shared path.
     */
    private volatile boolean loading;

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    private AdConfigManager() {
    }

    public boolean isLoading() {
        return loading;
    }

    public void setConfig(ConfigManager config) {
        this.config = config;
    }

    /**
     * Registers a listener for the start-up load and starts that load; the listener hears once.
     */
    public void addListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        // A listener added while a shared load runs starts no second load; it joins the running
        // one and hears its result.
        load(null);
    }

    /**
     * Loads the config again and tells only this listener.
     */
    public void requestConfig(ConfigListener listener) {
        load(listener);
    }

    private void load(final ConfigListener single) {
        // A null single marks the shared load; one-off loads skip the flag, so they can run beside
        // it and beside each other.
        if (single == null) {
            if (loading) {
                return;
            }
            loading = true;
        }
        // The answer arrives on the main thread: the data object, or null when the service had none.
        new UrlRequest(CONFIG_PATH, false).getWithParams(new HashMap<>(), new HttpRequestManager.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String result) {
                // A failed fetch passes no answer, which sends keepOrReadConfig to the file kept
                // from an earlier fetch, with the error text kept for the cause.
                finish(single, null, result);
            }

            @Override
            public void onComplete(boolean isSuccess, String response) {
                // The response becomes the answer; a null or empty response also leads to the kept
                // file.
                finish(single, response, "no ad config in the answer");
            }
        });
    }

    private void finish(final ConfigListener single, final String answer, final String fetchError) {
        // Parsing and file access run on this thread, off the thread that delivered the answer.
        new Thread(() -> {
            AdConfigResult result = null;
            Throwable error = null;
            try {
                result = keepOrReadConfig(answer, fetchError);
            } catch (Throwable t) {
                error = t;
            }
            // Targets are gathered after the config is ready, so a listener added during parsing
            // still hears this result.
            List<ConfigListener> targets = new ArrayList<>();
            if (single != null) {
                targets.add(single);
            } else {
                synchronized (listeners) {
                    targets.addAll(listeners);
                    listeners.clear();
                }
                // Cleared on the shared path only, so a later addListener starts a new load.
                loading = false;
            }
            for (ConfigListener target : targets) {
                if (error == null) {
                    target.onSuccess(result);
                } else {
                    target.onError(error);
                }
            }
        }, "ad-config").start();
    }

    /** Keeps and returns the fetched answer, or after a failed fetch (null answer) reads the kept file. */
    private AdConfigResult keepOrReadConfig(String answer, String fetchError) throws Exception {
        if (config == null) {
            throw new IllegalStateException("no config set");
        }
        Context context = config.getContext();
        // The adapter is selected first because the file path depends on which mediation is
        // chosen.
        MediationManager.getInstance().selectAdapter();
        File file = new File(MediationManager.getInstance().getConfigFilePath(context));
        // An empty answer parses to null and is treated like a failed fetch; malformed JSON throws
        // and reaches the listeners through onError without the kept file being read.
        AdConfigResult fetched = answer == null ? null : new Gson().fromJson(answer, AdConfigResult.class);
        if (fetched != null) {
            // The result of mkdirs is not checked; when the folder cannot be made, opening the
            // stream throws FileNotFoundException.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The raw answer is written, not a re-serialized copy, so the file holds the text
                // as fetched.
                out.write(answer.getBytes(StandardCharsets.UTF_8));
            }
            return fetched;
        }
        // Example: a first launch without network finds no file and throws FileNotFoundException
        // for its path, caused by an IOException carrying the fetch error text.
        if (!file.isFile()) {
            FileNotFoundException missing = new FileNotFoundException(file.getPath());
            missing.initCause(new IOException("ad config fetch failed: " + fetchError));
            throw missing;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            AdConfigResult result = new Gson().fromJson(reader, AdConfigResult.class);
            // A file that exists but is empty parses to null and ends here.
            if (result == null) {
                throw new IllegalStateException("empty ad config: " + file.getPath());
            }
            return result;
        }
    }
}
