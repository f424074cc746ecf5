/*
 * Singleton facade over OfflineManager: each public method issues one OfflineManager call with the
 * caller's callback adapted by wrap, which forwards results and drops errors.
 */
package com.minovex.sandbox.common.loader;

import app.core.OfflineManager;

import com.minovex.sandbox.model.common.pixel.PixelCategory;

/**
 * Loads screen data through OfflineManager. Failed loads and loads asked for before
 * OfflineManager has finished its init never call back.
 */
public class DataLoader {

    public interface LoadCallback {
        void onLoaded(Object data);
    }

    /**
     * Created eagerly at class load, so getInstance needs no lazy check or locking.
     */
    private static final DataLoader instance = new DataLoader();

    public static DataLoader getInstance() {
        return instance;
    }

    /**
     * Fills the given category with its images; data is the filled category.
     */
    public void load(PixelCategory category, boolean isSquare, LoadCallback callback) {
        OfflineManager.getInstance().loadCategory(category, isSquare, wrap(callback));
    }

    /**
     * Loads the daily pictures; data is a DailyData.
     */
    public void load(LoadCallback callback) {
        OfflineManager.getInstance().subscribeDaily(wrap(callback));
    }

    /**
     * Loads the library's category list; data is a SquareData.
     */
    public void addLoadCallback(LoadCallback callback) {
        // Starts a category-list load on each call; DataLoader hands the callback on and does not
        // store it.
        OfflineManager.getInstance().loadCategoryList(wrap(callback), true);
    }

    private static OfflineManager.ResultCallback wrap(LoadCallback callback) {
        return new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onLoaded(data);
                }
            }

            // The failure cause is ignored, so callers cannot tell a failed load from one still
            // running.
            @Override
            public void onError() {
            }
        };
    }
}
