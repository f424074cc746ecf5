/*
 * Keeps the in-memory pack state: packs by id, a picture-id to pack-id map, the user's own pack
 * list and the ids of completed packs. These stay null until setData supplies them. It also
 * persists per-pack last-modified times and unlocked level ids in a private shared preferences
 * file. updatePack applies one picture's fill state to its pack, recalculates the pack's levels,
 * updates the completed set and the user's list, and saves the new time.
 */
package com.minovex.sandbox.model.common.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import achieve.AnalyticsTracker;

public class LocalPackDataManager {
    private static LocalPackDataManager instance;
    private Map<String, PixelPack> pixelPacks;
    private Map<String, String> imgId_PackId_Map;
    private List<PixelPack> meList;
    private Set<String> fullFillIdSet;

    private LocalPackDataManager() {
    }

    public static synchronized LocalPackDataManager getInstance() {
        if (instance == null) {
            instance = new LocalPackDataManager();
        }

        return instance;
    }

    /**
     * Initialized when the singleton is constructed, so App.context must be ready by the first
     * getInstance call.
     */
    private SharedPreferences mPref = App.context.getSharedPreferences("pack_data", Context.MODE_PRIVATE);

    public Map<String, PixelPack> getData() {
        // Before setData this returns a fresh empty map each time, so anything put into it is
        // lost.
        return pixelPacks == null ? new HashMap<>() : pixelPacks;
    }

    @Nullable
    public String getImgPackId(String imgId) {
        if (imgId_PackId_Map == null) {
            return null;
        }
        return imgId_PackId_Map.get(imgId);
    }

    public List<PixelPack> getMeListCopy() {
        if (meList == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(meList);
    }

    public void savePackLastModify(String packId, long time) {
        // Keys are the pack id plus a suffix, "lm" for the time and "p" for unlocked levels; e.g.
        // pack "a1" uses "a1lm" and "a1p".
        mPref.edit().putLong(packId + "lm", time).apply();
    }

    public void savePackUnlockLevels(String packId, Set<String> levels) {
        mPref.edit().putStringSet(packId + "p", levels).apply();
    }

    /**
     * 同时存储两个字段
     */
    @SuppressLint("ApplySharedPref")
    public void savePackUnlockLevelsAndLastModify(String packId, long time, Set<String> levels) {
        // Both values go into one edit, and commit writes them synchronously, unlike apply in the
        // single-field savers.
        mPref.edit().putLong(packId + "lm", time)
                .putStringSet(packId + "p", levels)
                .commit();
    }

    /**
     * Stores the given collections as they are; updatePack later mutates the set and list in
     * place.
     */
    public void setData(Map<String, PixelPack> data, Map<String, String> relationMap, List<PixelPack> me, Set<String> fullFillIdSet) {
        this.pixelPacks = data;
        this.imgId_PackId_Map = relationMap;
        this.meList = me;
        this.fullFillIdSet = fullFillIdSet;
    }


    public void updatePack(PixelImage info, String packId) {
        if (pixelPacks == null) {
            return;
        }
        PixelPack pack = pixelPacks.get(packId);
        if (pack == null) {
            return;
        }
        String id = info.getId();
        pack.lastModify = System.currentTimeMillis();
        // Only the first level whose picture id matches is updated; if none matches, no
        // recalculation happens, but the time, completed set, list and saved time still change.
        for (PixelLevelInfo levelInfo : pack.levelInfoList) {
            if (levelInfo.pixelImage.getId().equals(id)) {
                levelInfo.pixelImage.setFullFill(info.isFullFill());
                pack.calculateLevelState();
                break;
            }
        }
        // Reads isComplete as calculateLevelState left it, and the analytics event fires on every
        // update of a complete pack; fullFillIdSet and meList must be non-null, as they are used
        // without checks.
        if (pack.isComplete) {
            fullFillIdSet.add(packId);
            AnalyticsTracker.getInstance().trackPackComplete(packId);
        } else {
            fullFillIdSet.remove(packId);
        }
        // contains uses PixelPack equality by id, so a pack already listed is not added twice; a
        // new one goes first.
        if (!meList.contains(pack)) {
            meList.add(0, pack);
        }
        savePackLastModify(packId, pack.lastModify);
    }

    public Set<String> getFullFillIdSet() {
        return fullFillIdSet;
    }

    public List<PixelPack> getMeList() {
        return meList;
    }

    public long getPackLastModify(String packId) {
        return mPref.getLong(packId + "lm", 0);
    }

    public Set<String> getPackUnlockLevels(String packId) {
        // A pack with nothing stored yields a new empty set.
        return mPref.getStringSet(packId + "p", new HashSet<>());
    }
}
