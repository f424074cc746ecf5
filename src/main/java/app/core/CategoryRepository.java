/*
 * Loads the category list and the daily data through a fixed chain of asynchronous callbacks, then
 * parks the results for one later pickup. loadCategory sets the loading flag and asks
 * OfflineManager for the category list, rebuilding the id map from it. It then loads a freshly
 * created new category and subscribes to daily data. applyLoaded ends the chain: it stores a
 * pending category and snapshot, clears the flag and posts CategoriesLoadedEvent. Each error
 * callback moves on to the next stage, so a failed stage leaves its request field null instead of
 * stopping the chain.
 */
package app.core;

import org.greenrobot.eventbus.EventBus;
import app.model.CategoriesLoadedEvent;

import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.square.SquareData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class CategoryRepository {
    private boolean loading;
    /**
     * Keyed by category id; null until the first list load succeeds and replaced wholesale by each
     * later one.
     */
    Map<String, CategoryEntry> categories;
    private DailySnapshot pendingSnapshot;
    private CategoryEntry pendingCategory;

    public static class CategoryEntry {
        public PixelCategory category;
    }

    public static class DailySnapshot {
        public long time;
        public String categoryId;
        public DailyData daily;
    }

    static class LoadRequest {
        long time;
        String categoryId;
        DailyData daily;
        PixelCategory category;

        private LoadRequest() {}
    }

    private CategoryRepository() {}

    /**
     * Final stage: copies the request into a fresh entry and snapshot, so category or daily is
     * null when its stage failed.
     */
    private void applyLoaded(LoadRequest r) {

        CategoryEntry entry = new CategoryEntry();
            entry.category = r.category;

        DailySnapshot dailySnapshot = new DailySnapshot();
        dailySnapshot.time = r.time;
        dailySnapshot.categoryId = r.categoryId;
        dailySnapshot.daily = r.daily;

            this.pendingCategory = entry;
            this.pendingSnapshot = dailySnapshot;
            this.loading = false;

        // Posted after the pending fields are set and the flag cleared, so subscribers calling the
        // take methods see this load's results.
        EventBus.getDefault().post(new CategoriesLoadedEvent());
    }

    public void loadCategory(String categoryId) {

        this.loading = true;
        LoadRequest r = new LoadRequest();
            // The snapshot time marks when the request started, not when the data arrived.
            r.time = System.currentTimeMillis();
            r.categoryId = categoryId;


        OfflineManager.getInstance().loadCategoryList(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object o) {
                List<PixelCategory> categoryList = ((SquareData)o).getCategoryList();
                categories = new HashMap<>();
                for (PixelCategory category : categoryList) {
                    // Categories flagged new are left out of the map; the new category is loaded
                    // separately below and carried in the request instead.
                    if (category.isNew()) continue;
                    CategoryEntry entry = new CategoryEntry();
                    entry.category = category;
                    categories.put(category.getId(), entry);
                }

                PixelCategory category = PixelCategory.createNewPixelCategory();
                OfflineManager.getInstance().loadCategory(category, true, new OfflineManager.ResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        r.category = category;
                        loadDaily(r);
                    }

                    @Override
                    public void onError() {
                        // On failure r.category stays null, and applyLoaded stores an entry
                        // holding null.
                        loadDaily(r);
                    }
                });
            }

            @Override
            public void onError() {
                loadDaily(r);
            }
        }, true);
    }

      final void loadDaily(LoadRequest r) {
        OfflineManager.getInstance().subscribeDaily(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object o) {
                DailyData dailyData = (DailyData) o;
                    r.daily = dailyData;
                    applyLoaded(r);
            }

            @Override
            public void onError() {
                applyLoaded(r);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns null both when no list has loaded yet and when the key is absent; a removed id stays
     * gone until the next loadCategory rebuilds the map.
     */
    public CategoryEntry removeCategory(String key) {
        if (categories == null) return null;
        return categories.remove(key);
    }

    /**
     * Hands out the snapshot once: a second call returns null until another load completes.
     */
    public DailySnapshot takePendingSnapshot() {
        if (pendingSnapshot == null) return null;
        DailySnapshot snapshot = pendingSnapshot;
        pendingSnapshot = null;
        return snapshot;
    }

    /**
     * Same one-time handover as takePendingSnapshot, for the category loaded in the same chain.
     */
    public CategoryEntry takePendingCategory() {
        if (pendingCategory == null) return null;
        CategoryEntry category = pendingCategory;
        pendingCategory = null;
        return category;
    }

    private static CategoryRepository instance;

    public static synchronized CategoryRepository getInstance() {
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

}
