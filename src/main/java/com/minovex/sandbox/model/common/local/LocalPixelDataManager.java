/*
 * Owns the single LocalPixelData, built once from every stored picture record, and forwards
 * picture saves and removals to it. The first getInstance call's flag decides whether loading runs
 * on the calling thread or on a new background thread. Until loading finishes, mData is null and
 * the mutators do nothing. The loaded data is then posted on the event bus. Inserts also refresh
 * the owning pack's level state and post a picture event for non-scene pictures.
 */
package com.minovex.sandbox.model.common.local;

import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;

import app.model.PixelDataHolder;
import app.model.PixelImageHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


import app.store.EditImageDao;

import storage.CacheDirUtils;

import app.overlay.OverlayPermissionDialog;

public class LocalPixelDataManager {

    private static LocalPixelDataManager inst;

    private LocalPixelData mData;

    public static LocalPixelDataManager getInstance() {
        return getInstance(true);
    }

    /**
     * Each picture's lastModify comes from its display JPEG in the pixelImage cache directory;
     * File.lastModified gives 0 for a missing file, so such pictures sort last.
     */
    private void initData() {
        List<String> rawJsonList = EditImageDao.getAllJson();
        LocalPixelData data = LocalPixelData.create(rawJsonList);
        File pixelImageDir = CacheDirUtils.getDir(App.context, "pixelImage");
        for (PixelImage item : data.getImportList()) {
            String id = item.getId();
            File pixelJpg = new File(pixelImageDir, id + "display.jpg");
            item.setLastModify(pixelJpg.lastModified());
        }
        for (PixelImage item : data.getMeList()) {
            String id = item.getId();
            File pixelJpg = new File(pixelImageDir, id + "display.jpg");
            item.setLastModify(pixelJpg.lastModified());
        }
        // Compares o2 with o1 for newest first, e.g. times 100 and 200 end up ordered 200, 100.
        Comparator<PixelImage> comparator = (o1, o2) -> Long.compare(o2.getLastModify(), o1.getLastModify());
        // A sort failure is printed, and the lists keep whatever order they reached.
        try {
            Collections.sort(data.getImportList(), comparator);
            Collections.sort(data.getMeList(), comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mData is assigned only after the lists are filled and sorted, and observers are notified
        // afterwards.
        mData = data;
        notifyObservers();
    }

    /**
     * Returns the number of fully filled picture ids, or 0 before loading.
     */
    public int getFullFillIdList() {
        if (mData != null) {
            return mData.getFullFillIdList().size();
        }
        return 0;
    }

    public void insertOrUpdatePixelImage(PixelImage pixelImage, @Nullable String packId) {
        if (mData == null || pixelImage == null) {
            return;
        }
        mData.insertOrUpdatePixelImage(pixelImage);
        // The pack is recalculated after the picture data changes, because calculateLevelState
        // reads meIdSet from this manager's data.
        if (packId != null) {
            PixelPack pixelPack = LocalPackDataManager.getInstance().getData().get(packId);
            if (pixelPack != null) {
                pixelPack.calculateLevelState();
            }
        }
        if (pixelImage.getPaintType() != PixelImage.PAINT_TYPE_SCENE) {
            EventBus.getDefault().post(new PixelImageHolder(pixelImage, packId));
        }
        OverlayPermissionDialog.checkShouldShow();
    }

    public void removePixelImageFromCreateList(PixelImage pixelImage) {
        if (mData == null) {
            return;
        }
        mData.removePixelImageFromCreateList(pixelImage);
    }

    public void removePixelImageFromMeList(PixelImage image) {
        if (mData == null) {
            return;
        }
        mData.removePixelImageFromMeList(image);
    }

    /**
     * The flag matters only on the first call; later calls return the existing instance whatever
     * they pass.
     */
    public static LocalPixelDataManager getInstance(boolean sync) {
        if (inst == null) {
            synchronized (LocalPixelDataManager.class) {
                if (inst == null) {
                    inst = new LocalPixelDataManager(sync);
                }
            }
        }
        return inst;
    }

    /**
     * With sync false, the instance is returned before initData runs, so getData can return null
     * for a while.
     */
    private LocalPixelDataManager(boolean sync) {
        if (sync) {
            initData();
        } else {
            new Thread() {
                @Override
                public void run() {
                    initData();
                }
            }.start();
        }
    }

    private void notifyObservers() {
        EventBus.getDefault().post(new PixelDataHolder(mData));
    }

    public LocalPixelData getData() {
        return mData;
    }

    /**
     * Dereferences mData, so it throws if called before loading completes.
     */
    public boolean inMeList(String pictureId) {
        return mData.getMeIdSet().contains(pictureId);
    }
}
