/*
 * Describes one picture pack: its id, localized names, levels, progress counts and cover level,
 * with equals and hashCode both based on the id. calculateLevelState merges the pack's saved
 * unlocked level ids with the user's picture ids. From these it decides which levels are unlocked,
 * how many are passed, which level is the cover and whether the pack is complete. It saves the
 * unlock set back only when that set grew. generateName resolves a display name once and drops the
 * name map.
 */
package com.minovex.sandbox.model.common.local;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.bonus2.ListItem;

public class PixelPack implements ListItem {

    public String id;
    public Map<String, String> name;
    public String enName;

    public String generatedName;
    /**
     * 已经完成的关卡数
     */
    public int progress;
    public int total;
    public boolean isComplete;
    /**
     * Milliseconds, set by updatePack and exposed through getLastModify.
     */
    public long lastModify;
    public List<Image> imageList;

    /**
     * 作为封面显示的关卡下标
     */
    public int coverLevelIdx;

    public List<PixelLevelInfo> levelInfoList;
    public transient long lastSendShowEventTime = 0;

    @Override
    public int hashCode() {
        // Hashes only the id so it stays consistent with equals.
        return Objects.hashCode(id);
    }


    public boolean isNew;

    /**
     * levelInfoList must be non-empty. A complete pack shows its last level; coverLevelIdx -1
     * means no cover was chosen, so the first level is used.
     */
    public PixelLevelInfo getCoverLevel() {
        if (isComplete) {
            return levelInfoList.get(levelInfoList.size() - 1);
        }
        if (coverLevelIdx == -1) {
            return levelInfoList.get(0);
        }
        return levelInfoList.get(coverLevelIdx);
    }

    public void calculateLevelState() {
        // LocalPixelDataManager must already be loaded, since its data is dereferenced here.
        Set<String> unlockList = LocalPackDataManager.getInstance().getPackUnlockLevels(id);
        Set<String> meIdSet = LocalPixelDataManager.getInstance().getData().getMeIdSet();
        int size = this.levelInfoList.size();
        //当前应该要显示的第一个解锁，但是没有画完的
        int firstUnlockNotPainted = -1;
        //已经完成的关卡
        int newlyPassedCount = 0;
        boolean unlockChanged = false;
        // First pass: a level is unlocked if saved as unlocked or if it needs no passes
        // (requiredCount <= 0); newlyPassedCount counts filled levels among those unlocked in this
        // pass only.
        for (int i = 0; i < size; i++) {
            PixelLevelInfo info = this.levelInfoList.get(i);
            String id = info.pixelImage.getId();
            if (unlockList.contains(id)) {
                info.isLevelUnlocked = true;
                if (info.pixelImage.isFullFill()) {
                    newlyPassedCount += 1;
                }
            } else {
                if (info.requiredCount <= 0) {
                    info.isLevelUnlocked = true;
                    if (info.pixelImage.isFullFill()) {
                        newlyPassedCount += 1;
                    }
                    unlockList.add(id);
                    unlockChanged = true;
                } else {
                    info.isLevelUnlocked = false;
                }
            }
            //这里前面已经设置了isUnlocked所以这里直接用
            if (firstUnlockNotPainted == -1 && info.isLevelUnlocked && !info.pixelImage.isFullFill()) {
                // In this pass, only an unlocked, unfilled level whose picture is in the user's
                // list can become the cover.
                if (meIdSet.contains(id)) {
                    firstUnlockNotPainted = i;
                }
            }
        }
        // Second pass, skipping the last level: a locked level unlocks once newlyPassedCount
        // reaches its requiredCount, e.g. requiredCount 3 with 3 passed. Any unlocked, unfilled
        // level may become the cover here, without the list check, and each level's levelProgress
        // is set to the passed count.
        for (int i = 0; i < size - 1; i++) {
            PixelLevelInfo info = this.levelInfoList.get(i);
            if (!info.isLevelUnlocked) {
                if (info.requiredCount <= newlyPassedCount) {
                    unlockList.add(info.pixelImage.getId());
                    info.isLevelUnlocked = true;
                    unlockChanged = true;
                }
            }
            if (firstUnlockNotPainted == -1 && info.isLevelUnlocked && !info.pixelImage.isFullFill()) {
                firstUnlockNotPainted = i;
            }
            info.levelProgress = newlyPassedCount;
        }
        //最后一个单独处理
        {
            // The last level ignores requiredCount and unlocks only if saved so or if
            // newlyPassedCount equals size - 1, e.g. 4 passed in a pack of 5.
            PixelLevelInfo info = this.levelInfoList.get(size - 1);
            String id = info.pixelImage.getId();
            if (unlockList.contains(id)) {
                info.isLevelUnlocked = true;
            } else {
                if (newlyPassedCount == size - 1) {
                    info.isLevelUnlocked = true;
                    unlockList.add(id);
                    unlockChanged = true;
                } else {
                    info.isLevelUnlocked = false;
                }
            }
        }
        // If no other level qualified, an unlocked last level becomes the cover even when it is
        // filled.
        if (firstUnlockNotPainted == -1 && this.levelInfoList.get(size - 1).isLevelUnlocked) {
            firstUnlockNotPainted = size - 1;
        }
        this.coverLevelIdx = firstUnlockNotPainted;
        this.total = size;
        this.progress = newlyPassedCount;
        // Complete requires every level to have been unlocked and filled in the first pass, since
        // only those are counted.
        this.isComplete = newlyPassedCount >= size;
        // The set is written back only when some level was newly unlocked.
        if (unlockChanged) {
            LocalPackDataManager.getInstance().savePackUnlockLevels(id, unlockList);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof PixelPack) {
            PixelPack another = (PixelPack) obj;
            // Packs are equal when their ids match, including when both ids are null.
            return TextUtils.equals(another.id, this.id);
        }
        return false;
    }

    @Override
    public long getLastModify() {
        return lastModify;
    }

    /**
     * Uses the entry for lang_country and falls back to "en"; the map is then nulled, so later
     * calls leave both names unchanged.
     */
    public void generateName(String lang_country) {
        if (name != null) {
            enName = name.get("en");
            generatedName = name.get(lang_country);
            if (generatedName == null) {
                //没有对应语言的翻译时使用英文名
                generatedName = enName;
            }
            //没用了就释放掉
            name = null;
        }
    }

    public static class Image {
        public String id;
        public int requiredNumber;
    }


}
