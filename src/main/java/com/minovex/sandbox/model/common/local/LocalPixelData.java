/*
 * Splits stored picture records into imported or drawn pictures and the user's other pictures. It
 * also tracks ids of fully filled pictures, ids in the user's list and ids of non-free unlocked
 * pictures. create builds every collection from raw JSON strings. The insert and remove methods
 * then keep them in step as pictures are saved or deleted. Scene-type pictures are left out of all
 * lists by create and by insert.
 */
package com.minovex.sandbox.model.common.local;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.store.EditImageDao;

public class LocalPixelData {

    private List<PixelImage> importList;

    private List<PixelImage> meList;

    private Set<String> meIdSet;

    private Set<String> fullFillIdList;

    private List<String> unlockIdList;

    /**
     * Records that parse to null are skipped.
     */
    public static LocalPixelData create(List<String> rawJsonList) {
        LocalPixelData data = new LocalPixelData();
        data.importList = new ArrayList<>();
        data.meList = new ArrayList<>();
        data.meIdSet = new HashSet<>();
        data.fullFillIdList = new HashSet<>();
        data.unlockIdList = new ArrayList<>();

        for (String rawJson : rawJsonList) {
            PixelImage  pixelImage = JsonUtils.fromJson(rawJson, PixelImage.class);
            if (pixelImage == null) {
                continue;
            }
            if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
                continue;
            }
            // Every stored record counts as unlocked here, so the unlock check below reduces to
            // not being free.
            pixelImage.setUnlock(true);
            if (pixelImage.isFullFill()) {
                data.fullFillIdList.add(pixelImage.getId());
            }
            if (!pixelImage.isFree() && pixelImage.isUnlock()) {
                data.unlockIdList.add(pixelImage.getId());
            }
            // A picture flagged import or draw goes to importList; only the rest enter meList and
            // meIdSet.
            if (pixelImage.isImport() || pixelImage.isDraw()) {
                data.importList.add(pixelImage);
            } else {
                data.meList.add(pixelImage);
                data.meIdSet.add(pixelImage.getId());
            }
        }
        return data;
    }


    /**
     * The JSON is produced before lastModify is stamped, so the saved copy holds the previous
     * value; scene pictures are saved but not listed.
     */
    public void insertOrUpdatePixelImage(PixelImage pixelImage) {
        pixelImage.setUnlock(true);
        EditImageDao.saveAsync(pixelImage.getId(), JsonUtils.toJson(pixelImage));
        pixelImage.setLastModify(System.currentTimeMillis());
        if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
            return;
        }
        List<PixelImage> pixelImageList;
        if (!pixelImage.isImport() && !pixelImage.isDraw()) {
            pixelImageList = meList;
            meIdSet.add(pixelImage.getId());
        } else {
            pixelImageList = importList;
        }
        // Removing before adding at index 0 moves an equal picture to the front rather than
        // duplicating it.
        pixelImageList.remove(pixelImage);
        pixelImageList.add(0, pixelImage);
        // The id is only ever added here, so a picture no longer fully filled keeps its id in the
        // set.
        if (pixelImage.isFullFill()) {
            fullFillIdList.add(pixelImage.getId());
        }
        // The contains check keeps this list free of duplicates.
        if (!pixelImage.isFree() && !unlockIdList.contains(pixelImage.getId())) {
            unlockIdList.add(pixelImage.getId());
        }
    }

    /**
     * Only importList and the filled set change; meIdSet and unlockIdList keep the id.
     */
    public void removePixelImageFromCreateList(PixelImage pixelImage) {
        pixelImage.deleteFromLocal(App.context);
        pixelImage.setLastModify(0);
        importList.remove(pixelImage);
        fullFillIdList.remove(pixelImage.getId());
    }

    /**
     * Drops the picture from meList, meIdSet and the filled set; unlockIdList keeps its id.
     */
    public void removePixelImageFromMeList(PixelImage pixelImage) {
        pixelImage.setLastModify(0);
        pixelImage.deleteFromLocal(App.context);
        meList.remove(pixelImage);
        meIdSet.remove(pixelImage.getId());
        fullFillIdList.remove(pixelImage.getId());
    }

    public Set<String> getFullFillIdList() {
        return fullFillIdList;
    }

    public List<PixelImage> getImportList() {
        return importList;
    }

    public Set<String> getMeIdSet() {
        return meIdSet;
    }

    public List<PixelImage> getMeList() {
        return meList;
    }

    /**
     * Shallow copy: it can be iterated while meList changes, but the pictures themselves are
     * shared.
     */
    public List<PixelImage> getMeListCopy() {
        return new ArrayList<>(meList);
    }

    public List<String> getUnlockIdList() {
        return unlockIdList;
    }
}
