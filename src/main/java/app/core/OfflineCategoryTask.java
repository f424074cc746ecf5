/*
 * Background job that waits until OfflineContentCache has finished loading, copies the cached
 * category's pages into the caller's category, and then posts the result or an error to the main
 * thread.
 */
package app.core;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelCategory;

class OfflineCategoryTask implements Runnable {

    final OfflineManager manager;
    final PixelCategory category;
    final OfflineManager.ResultCallback callback;

    @Override
    public void run() {

        // The wait happens only while a load is running, so this task is submitted to the
        // background executor rather than run by the caller.
        if (OfflineContentCache.getInstance().isLoading()) {
            OfflineContentCache.getInstance().awaitLoad();
        }

        PixelCategory newCategory = OfflineContentCache.getInstance().getCategory();

        // The cache may hold no category if loading failed or the wait ended early; the caller
        // then gets onError.
        if (newCategory == null) {
            if (callback != null) {
                App.mainHandler.post(callback::onError);
            }
            return;
        }
        // The pages are set here on the worker thread before the post, so the callback receives a
        // category that is already filled.
        category.setPixelPagesList(newCategory.getPixelPages());

        App.mainHandler.post(new CategoryCallbackPost(this));
    }

    OfflineCategoryTask(OfflineManager manager, PixelCategory category, OfflineManager.ResultCallback callback) {
        this.manager = manager;
        this.category = category;
        this.callback = callback;
    }
}
