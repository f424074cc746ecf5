package config;

import android.content.Context;

import com.google.gson.Gson;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.mediation.MediationManager;
import app.mixer.ConfigManager;

/**
 * Loads the ad config. The config service keeps its latest answer as a JSON file at the path the
 * chosen mediation gives (MediationManager); this class reads and parses that file on a background
 * thread. Fetching it from the server is not part of this build: without the file a load fails
 * with FileNotFoundException.
 */
public class AdConfigManager {

    public interface ConfigListener {
        void onSuccess(AdConfigResult result);

        void onError(Throwable throwable);
    }

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private final List<ConfigListener> listeners = new ArrayList<>();
    private ConfigManager config;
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
        load(null);
    }

    /**
     * Loads the config again and tells only this listener.
     */
    public void requestConfig(ConfigListener listener) {
        load(listener);
    }

    private void load(final ConfigListener single) {
        if (single == null) {
            if (loading) {
                return;
            }
            loading = true;
        }
        new Thread(() -> {
            AdConfigResult result = null;
            Throwable error = null;
            try {
                result = readConfig();
            } catch (Throwable t) {
                error = t;
            }
            List<ConfigListener> targets = new ArrayList<>();
            if (single != null) {
                targets.add(single);
            } else {
                synchronized (listeners) {
                    targets.addAll(listeners);
                    listeners.clear();
                }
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

    private AdConfigResult readConfig() throws Exception {
        if (config == null) {
            throw new IllegalStateException("no config set");
        }
        Context context = config.getContext();
        MediationManager.getInstance().selectAdapter();
        File file = new File(MediationManager.getInstance().getConfigFilePath(context));
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            AdConfigResult result = new Gson().fromJson(reader, AdConfigResult.class);
            if (result == null) {
                throw new IllegalStateException("empty ad config: " + file.getPath());
            }
            return result;
        }
    }
}
