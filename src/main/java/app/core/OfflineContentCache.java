/*
 * Holds the offline content catalogue, loaded on a background thread and then shared.
 * loadOfflineData reads content.json from the offline cache directory, extracting the bundled
 * content.zip asset when the file is missing or does not parse. On success it stores the parsed
 * OfflineData with two derived results: SquareData with localized, device-filtered categories,
 * whose building also hands pack state to LocalPackDataManager, and a default new category. The
 * loading flag and the lock coordinate readers: getOfflineData(true) and awaitLoad wait on the
 * lock for up to ten seconds. The loader clears the flag and calls notifyAll under that lock when
 * it finishes, whether or not parsing succeeded.
 */
package app.core;

import app.graphics.EglConfigChooser;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.offline.OfflineData;
import com.minovex.sandbox.model.common.offline.OfflineData_Category;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.square.SquareData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import storage.CacheDirUtils;
import storage.IoUtils;
import storage.ZipUtils;
import sandbox.pixel.number.coloring.book.page.art.free.R;

public class OfflineContentCache {
    /**
     * Holder idiom: the instance is created when getInstance first touches this class, with class
     * initialization providing the thread safety.
     */
    private static class InstanceHolder {
        static OfflineContentCache INSTANCE = new OfflineContentCache();
    }

    /**
     * Monitor for both publishing the loaded data and the wait/notifyAll handshake with waiting
     * readers.
     */
    private final Object lock = new Object();

    /**
     * True from the moment a loader thread is claimed until it finishes, on success or failure.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private OfflineData offlineData = null;
    private SquareData squareData = null;
    private PixelCategory category = null;

    private static SquareData buildSquareData(OfflineData offlineData) {
        if (offlineData == null) return null;
        String language = App.application.getString(R.string.bitcolor_language);
        // A Chinese language resource on a device whose country is TW falls back to English names.
        if (language.equals("zh") && Locale.getDefault().getCountry().toLowerCase().equals("tw")) {
            language = "en";
        }

        List<OfflineData_Category> cateList = offlineData.getVersionFilteredCateList();
        List<PixelCategory> squareCategories = new ArrayList<>();
        boolean is3DImageCompatible = EglConfigChooser.isCompatibleDevice();
        for (OfflineData_Category cate : cateList) {
            Map<String, String> name = cate.name;
            String localedName = name.get(language);
            String enName = name.get("en");
            // Falls back to the English name; with a name map holding only en, the localized and
            // English names are the same string.
            if (localedName == null) localedName = enName;
            PixelCategory category = PixelCategory.fromOffline(cate, localedName, enName);
            // 3D categories are dropped on devices that fail EglConfigChooser's compatibility
            // check.
            if (!is3DImageCompatible && category.is3D()) continue;
            squareCategories.add(category);
        }

        Map<String, PixelPack > packDict = offlineData.packDict;
        Map<String, String> dailyImageIdToPackId = new HashMap<>();
        if (packDict != null) {
            LocalPackDataManager localPackDataManager = LocalPackDataManager.getInstance();
            Map<String, PixelImage> imageDict = offlineData.imageDict;
            Set<String> fullFillIdList = LocalPixelDataManager.getInstance().getData().getFullFillIdList();
            Set<String> completePacks = new HashSet<>();

            Set<PixelPack> paintType3Packs = new HashSet<>();
            Set<String> paintType3ImageIds = new HashSet<>();
            // Ids of the user's own images painted in pack mode; any pack containing one of them
            // goes into the sorted list handed over below.
            for (PixelImage pixelImage : LocalPixelDataManager.getInstance().getData().getMeList()) {
                if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
                    paintType3ImageIds.add(pixelImage.getId());
                }
            }

            Set<String> unlockIdList = new HashSet<>(LocalPixelDataManager.getInstance().getData().getUnlockIdList());
            for (Map.Entry<String, PixelPack> entry : packDict.entrySet()) {
                String packId = entry.getKey();
                PixelPack pack = entry.getValue();
                List<PixelPack.Image> imageMetaList = pack.imageList;
                int size = imageMetaList.size();
                List<PixelLevelInfo> levels = new ArrayList<>(size);
                // i is the index in the pack's image list, not in levels: for images a, b, c with
                // b missing from imageDict, a gets position 0, c gets position 2, and levels holds
                // two entries.
                for (int i = 0; i < size; i++) {
                    PixelPack.Image imageMeta = imageMetaList.get(i);
                    PixelLevelInfo image = new PixelLevelInfo();
                    PixelImage pixelImage = imageDict.get(imageMeta.id);
                    image.pixelImage = pixelImage;

                    if (image.pixelImage != null) {
                        image.pixelImage.setPositionInGroup(i);
                        // Only ever sets unlock to true; an id absent from the unlock list leaves
                        // the image's existing state.
                        if (unlockIdList.contains(imageMeta.id)) {
                            image.pixelImage.setUnlock(true);
                        }
                        image.requiredCount = imageMeta.requiredNumber;
                        image.pixelImage.setFullFill(fullFillIdList.contains(imageMeta.id));
                        levels.add(image);
                        // If one image id occurs in several packs, the pack iterated last wins.
                        dailyImageIdToPackId.put(imageMeta.id, packId);
                        if (paintType3ImageIds.contains(imageMeta.id)) {
                            paintType3Packs.add(pack);
                        }
                    }
                }

                pack.levelInfoList = levels;
                pack.calculateLevelState();
                pack.generateName(language);
                pack.lastModify = localPackDataManager.getPackLastModify(packId);
                // isComplete is read after calculateLevelState has run on the new levels.
                if (pack.isComplete) {
                    completePacks.add(packId);
                }
            }

            ArrayList<PixelPack> paintType3PackList = new ArrayList<>(paintType3Packs);
            // The negated comparison sorts by lastModify descending: a pack modified at 200 comes
            // before one at 100.
            Collections.sort(paintType3PackList, new Comparator<PixelPack>() {
                @Override
                public int compare(PixelPack pixelPack, PixelPack t1) {
                    return -Long.compare(pixelPack.lastModify, t1.lastModify);
                }
            });
            localPackDataManager.setData(packDict, dailyImageIdToPackId, paintType3PackList, completePacks);
        }

        return new SquareData(squareCategories);
    }

    private static PixelCategory createDefaultCategory(OfflineData offlineData) {
        PixelCategory category = PixelCategory.createNewPixelCategory();
        // The observable is subscribed with no callbacks; the category object passed in is
        // returned at once.
        OfflineManager.getInstance().createCategoryObservable(category, false, offlineData).subscribe();
        return category;
    }

    /**
     * With awaitFFPA false this returns the current value at once, which is null before the first
     * successful load; with true it first waits while a load is running.
     */
    public OfflineData getOfflineData (boolean awaitFFPA) {
        if (!awaitFFPA) {
            synchronized (lock) {
                return offlineData;
            }
        }
        if (loading.get()) {
            synchronized (lock) {
                try {
                    // The flag is rechecked under the lock because the loader clears it and
                    // notifies while holding the same lock, so a load that already finished is not
                    // waited on for the full timeout.
                    if (loading.get()) lock.wait(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Returns null if the load failed or the ten-second wait ran out first.
                return offlineData;
            }
        }
        return offlineData;
    }

    public void loadOfflineData () {
        // compareAndSet lets only one loader run; calls made while a load is in progress are
        // ignored.
        if (loading.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocalPixelDataManager.getInstance(true);
                    File file = new File(CacheDirUtils.getDir(App.application, "offline"), "content.json");
                    // First run: the asset archive is copied out and unpacked next to it; an
                    // IOException is only printed, and the read below then fails.
                    if (!file.exists()) {
                        try {
                            File zippedItem = new File(CacheDirUtils.getDir(App.application, "offline"), "content.zip");
                            IoUtils.copy(App.application.getAssets().open("content.zip"), new FileOutputStream(zippedItem));
                            ZipUtils.unzip(zippedItem, zippedItem.getParentFile().getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (lock) {
                        OfflineData offlineData = null;
                        try {
                            offlineData = IoUtils.readJson(file, OfflineData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A present but unparseable file is deleted and re-extracted once; if the
                        // second read also fails, offlineData stays null.
                        if (offlineData == null && file.exists()) {
                            file.delete();
                            try {
                                File zippedItem = new File(CacheDirUtils.getDir(App.application, "offline"), "content.zip");
                                IoUtils.copy(App.application.getAssets().open("content.zip"), new FileOutputStream(zippedItem));
                                ZipUtils.unzip(zippedItem, zippedItem.getParentFile().getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try { offlineData = IoUtils.readJson(file, OfflineData.class); } catch (IOException e) { e.printStackTrace(); }
                        }

                        // Derived data is rebuilt only on success; a failed load keeps whatever
                        // squareData and category an earlier load produced.
                        if (offlineData != null) {
                            OfflineContentCache.this.offlineData = offlineData;
                            // 在这里预生成解析出来的数据
                            OfflineContentCache.this.squareData = buildSquareData(OfflineContentCache.this.offlineData);
                            OfflineContentCache.this.category = createDefaultCategory(OfflineContentCache.this.offlineData);

                            // Both exits clear the flag before notifyAll, so woken waiters see
                            // loading false and do not wait again.
                            OfflineContentCache.this.loading.set(false);
                            OfflineContentCache.this.lock.notifyAll();
                            return;
                        }

                        OfflineContentCache.this.loading.set(false);
                        OfflineContentCache.this.lock.notifyAll();
                    }

                }
            }).start();
        }
    }

    /**
     * Same bounded wait as getOfflineData(true), without returning data; it returns at once when
     * no load is running.
     */
    public void awaitLoad () {
        if (loading.get()) {
            synchronized (lock) {
                try {
                    if (loading.get()) lock.wait(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private OfflineContentCache () {}

    public static OfflineContentCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Read without the lock; null until a load has succeeded.
     */
    public PixelCategory getCategory() {
        return category;
    }

    public SquareData getSquareData() {
        return squareData;
    }

    public boolean isLoading() {
        return loading.get();
    }
}
