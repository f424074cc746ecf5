/*
 * Finds up to about two follow-up pixel images to recommend after a given one. The candidates come
 * from the image's pack, the daily list or the new-images category, and the search runs off the
 * main thread with RxJava. Each load method clears the pending results, disposes any earlier
 * subscription and sets loading. The worker results are then delivered on the main scheduler into
 * pendingImages. After that, finishCallback runs once and is cleared. Callers set a callback,
 * start a load, then take the results with drainPending, checking isLoading if a load may still be
 * running.
 */
package app.pixel.recommend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bonus2.ListItem;
import app.core.OfflineManager;

import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import app.schedule.MainScheduler;

public class PixelRecommendManager {

    /**
     * Lazily created by getInstance and shared by every caller, together with the pending list and
     * callback below.
     */
    private static PixelRecommendManager instance;
    private final List<PixelImage> pendingImages = new ArrayList<>();
    /**
     * Holds the latest subscription so a new load can cancel the previous one, and only the newest
     * load writes to pendingImages.
     */
    private Disposable disposable;

    private boolean loading;

    @Nullable
    private Runnable finishCallback;

    public static PixelRecommendManager getInstance() {
        if (instance == null) {
            instance = new PixelRecommendManager();
        }
        return instance;
    }

    /**
     * An already drawn source returns early after clearing pending results. It leaves loading and
     * finishCallback untouched, so a callback set earlier is not run by this call.
     */
    public void loadRecommendations(PixelImage source) {
        clearPending();
        if (source.isDraw()) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        OfflineManager.getInstance().buildDailyObservable()
                .map(obj -> findDailyNeighbours(obj, source))
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.getMainScheduler()).subscribe(new SimpleObserver<List<PixelImage>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(List<PixelImage> images) {
                // With fewer than two daily neighbours, the partial list is handed to
                // loadRecommendationsWith. That call disposes this subscription and starts a
                // category load, and loading stays true and the callback waits until that load
                // ends. For example, one daily neighbour plus one image from the category gives
                // two.
                if (images.size() < 2) {
                    loadRecommendationsWith(source, images);
                } else {
                    loading = false;
                    addPending(images);
                    if (finishCallback != null) {
                        finishCallback.run();
                        finishCallback = null;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                if (finishCallback != null) {
                    finishCallback.run();
                    finishCallback = null;
                }
            }
        });
    }

    public void loadRecommendationsFromCategory(PixelImage image) {
        clearPending();
        if (image.isDraw()) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        PixelCategory category = PixelCategory.createNewPixelCategory();
        OfflineManager.getInstance().createCategoryObservable(category, true, null)
                .map(obj -> findNeighbourImages(obj, image))
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.getMainScheduler(), true)
                .subscribe(new SimpleObserver<List<PixelImage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<PixelImage> images) {
                        loading = false;
                        addPending(images);
                        if (finishCallback != null) {
                            finishCallback.run();
                            finishCallback = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        if (finishCallback != null) {
                            finishCallback.run();
                            finishCallback = null;
                        }
                    }
                });
    }

    /**
     * Unlike the other two loaders, this one does not skip drawn images, so it works for any
     * source.
     */
    public void loadRecommendationsWith(@NonNull PixelImage image, @Nullable List<PixelImage> currentAddedData) {
        clearPending();
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        PixelCategory category = PixelCategory.createNewPixelCategory();
        OfflineManager.getInstance().createCategoryObservable(category, true, null)
                .map(obj -> fillFromCategory(image, obj, currentAddedData))
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.getMainScheduler(), true)
                .subscribe(new SimpleObserver<List<PixelImage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<PixelImage> images) {
                        loading = false;
                        addPending(images);
                        if (finishCallback != null) {
                            finishCallback.run();
                            finishCallback = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        if (finishCallback != null) {
                            finishCallback.run();
                            finishCallback = null;
                        }
                    }
                });
    }

    /**
     * Returns a copy and empties the queue, so each batch of recommendations is handed out only
     * once.
     */
    public List<PixelImage> drainPending() {
        List<PixelImage> result = new ArrayList<>(pendingImages);
        pendingImages.clear();
        return result;
    }

    /**
     * Runs on the io thread. For pack images, pack neighbours are tried first and returned if
     * there are at least two. Otherwise the search continues in the category after the image's
     * position, then wraps to the items before it.
     */
    private static List<PixelImage> findNeighbourImages(PixelCategory category, PixelImage image) {
        List<PixelImage> list = new ArrayList<>(2);
        LocalPixelData localPixelData = LocalPixelDataManager.getInstance().getData();
        if (localPixelData == null) {
            return list;
        }
        if (image == null) {
            return list;
        }
        boolean isFromPack = image.getPaintType() == PixelImage.PAINT_TYPE_PACK;
        if (isFromPack) {
            list.addAll(findPackNeighbours(image.getId()));
            if (list.size() >= 2) {
                return list;
            }
        }
        List<String> unlockList = localPixelData.getUnlockIdList();
        List<PixelImage> meList = localPixelData.getMeList();

        List<? extends ListItem> packList = category.getPixelPages();
        int size = packList.size();
        int index = packList.indexOf(image);
        // A pack image absent from the category still goes on. With index -1, the forward pass
        // starts at 0 and the wrap-around pass is skipped.
        if (!isFromPack && index < 0) {
            return list;
        }
        // count tracks only category additions, so pack neighbours already in the list can push
        // the total past two. For example, one pack neighbour plus two category images gives
        // three.
        int count = 0;
        for (int i = index + 1; i < size; i++) {
            ListItem item = packList.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }
            PixelImage ni = (PixelImage) item;
            // 不要涂过的/me界面的
            if (ni.isDraw() || meList.contains(ni)) {
                continue;
            }

            // The unlock flag and group position are written onto the shared PixelImage object
            // itself, not onto a copy made here.
            ni.setUnlock(unlockList.contains(ni.getId()));
            list.add(ni);
            ni.setPositionInGroup(i);
            count++;
            if (count >= 2) {
                break;
            }
        }
        if (count < 2) {
            for (int i = 0; i < index; i++) {
                ListItem item = packList.get(i);
                if (!(item instanceof PixelImage)) {
                    continue;
                }
                PixelImage pi = (PixelImage) item;
                if (pi.isRiddle() || pi.isDraw() || meList.contains(pi)) {
                    continue;
                }

                pi.setUnlock(unlockList.contains(pi.getId()));
                list.add(pi);
                pi.setPositionInGroup(i);
                count++;
                if (count >= 2) {
                    break;
                }
            }
        }

        return list;
    }

    /**
     * The daily data is flattened month by month, in content order, into a single list. The only
     * candidates are images after the source, up to two, with no wrap-around.
     */
    private static List<PixelImage> findDailyNeighbours(Object object, PixelImage image) {
        DailyData dailyData = (DailyData) object;
        List<PixelImage> list = new ArrayList<>(2);
        LocalPixelData localPixelData = LocalPixelDataManager.getInstance().getData();
        if (localPixelData == null) {
            return list;
        }
        if (image == null) {
            return list;
        }
        List<String> unlockList = localPixelData.getUnlockIdList();
        List<PixelImage> meList = localPixelData.getMeList();

        List<PixelImage> dailyList = new ArrayList<>();
        for (int i = 0; i < dailyData.getContent().size(); i++) {
            DailyMonthData dailyMonthData = dailyData.getContent().get(i);
            // Sorts each month's images in place by day, newest first, which also changes the
            // order inside the DailyData object.
            Collections.sort(dailyMonthData.getData(), (o1, o2) -> (int) (o2.getDay() - o1.getDay()));
            int startIndex = 0;
            for (int k = 0; k < dailyMonthData.getData().size(); k++) {
                PixelImage ni = dailyMonthData.getData().get(k);
                dailyList.add(ni);
                // The very first image of the first month gets no group position, and numbering
                // restarts at 0 for each month. For example, first-month days 3, 2, 1 give day 3
                // no position, day 2 position 0 and day 1 position 1.
                if (i == 0 && k == 0) {
                    continue;
                }
                ni.setPositionInGroup(startIndex);
                startIndex++;
            }
        }
        int size = dailyList.size();
        int index = dailyList.indexOf(image);
        if (index < 0) {
            return list;
        }
        int count = 0;
        for (int i = index + 1; i < size; i++) {
            PixelImage ni = dailyList.get(i);
            // 不要涂过的/me界面的
            if (ni.isRiddle() || ni.isDraw() || meList.contains(ni)) {
                continue;
            }
            ni.setUnlock(unlockList.contains(ni.getId()));
            list.add(ni);
            count++;
            if (count >= 2) {
                break;
            }
        }
        return list;
    }

    /**
     * Starts from images the caller already found, adds pack neighbours for pack images, and then
     * tops up from the start of the category. Candidates are skipped if they are the source,
     * already in the list, riddles, drawn or in the me list.
     */
    private static List<PixelImage> fillFromCategory(PixelImage image, PixelCategory category, @Nullable List<PixelImage> currentAddedData) {
        List<PixelImage> list = new ArrayList<>(2);
        LocalPixelData localPixelData = LocalPixelDataManager.getInstance().getData();
        if (localPixelData == null) {
            return list;
        }
        if (currentAddedData != null) {
            list.addAll(currentAddedData);
        }
        boolean isFromPack = image.getPaintType() == PixelImage.PAINT_TYPE_PACK;
        if (isFromPack) {
            list.addAll(findPackNeighbours(image.getId()));
            if (list.size() >= 2) {
                return list;
            }
        }

        List<String> unlockList = localPixelData.getUnlockIdList();
        List<PixelImage> meList = localPixelData.getMeList();

        List<? extends ListItem> packList = category.getPixelPages();
        int size = packList.size();
        for (int i = 0; i < size; i++) {
            ListItem item = packList.get(i);
            if (!(item instanceof PixelImage)) {
                continue;
            }
            PixelImage ni = (PixelImage) item;
            // 不要riddle
            if (ni.equals(image) || list.contains(ni) || ni.isRiddle() || ni.isDraw() || meList.contains(ni)) {
                continue;
            }

            ni.setUnlock(unlockList.contains(ni.getId()));
            list.add(ni);
            ni.setPositionInGroup(i);
            // The size check covers every entry, including those passed in. So a single daily
            // neighbour needs only one image from the category.
            if (list.size() >= 2) {
                return list;
            }
        }
        return list;
    }

    /**
     * Walks the pack's levels in order and returns up to two playable images from the same pack.
     * It returns an empty list when the image has no pack or the pack is not loaded.
     */
    private static List<PixelImage> findPackNeighbours(String id) {
        String pictureId = LocalPackDataManager.getInstance().getImgPackId(id);
        if (pictureId == null) {
            return new ArrayList<>(0);
        }
        PixelPack pixelPack = LocalPackDataManager.getInstance().getData().get(pictureId);
        if (pixelPack == null) {
            return new ArrayList<>(0);
        }
        LocalPixelDataManager localPixelDataManager = LocalPixelDataManager.getInstance();
        List<PixelImage> list = new ArrayList<>();
        List<PixelLevelInfo> levelInfoList = pixelPack.levelInfoList;
        int size = levelInfoList.size();
        for (int k = 0; k < size; k++) {
            PixelLevelInfo levelInfo = levelInfoList.get(k);
            // 不要自己和完成态的
            if (levelInfo.pixelImage.getId().equals(id) || levelInfo.pixelImage.isFullFill()) {
                continue;
            }
            // A locked level still counts once progress reaches one less than its required count.
            // For example, requiredCount 3 with progress 2 qualifies, because 2 <= 2.
            boolean unlockRequire = levelInfo.requiredCount - 1 <= pixelPack.progress;
            if (!levelInfo.isLevelUnlocked && !unlockRequire) {
                continue;
            }
            if (localPixelDataManager.inMeList(levelInfo.pixelImage.getId())) {
                continue;
            }
            list.add(levelInfo.pixelImage);
            if (list.size() >= 2) {
                break;
            }
        }
        return list;
    }

    /**
     * Appends rather than replaces, and a null list is ignored.
     */
    public void addPending(List<PixelImage> list) {
        if (list != null) {
            pendingImages.addAll(list);
        }
    }

    public void clearPending() {
        pendingImages.clear();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFinishCallback(Runnable callback) {
        this.finishCallback = callback;
    }
}
