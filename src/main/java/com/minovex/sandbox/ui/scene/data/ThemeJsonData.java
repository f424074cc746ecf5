/*
 * Gson-mapped theme with localized names, display flags and a nested scene, plus helpers run after
 * parsing. generateName resolves the name map once, generateProgress fills finishElmNum,
 * totalProgress and progress from the scene elements and ThemeProgressPrefs, and
 * getProgressPercentStr formats the last two.
 */
package com.minovex.sandbox.ui.scene.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.io.File;
import java.util.Map;

import app.bonus2.ListItem;

import app.theme.ThemeProgressPrefs;

public class ThemeJsonData implements ListItem {

    @SerializedName("id")
    public String id;

    @SerializedName("pub_time")
    public String pubTime;

    @SerializedName("name")
    public Map<String, String> nameMap;

    @SerializedName("cover")
    public String cover;

    @SerializedName("icon")
    public String icon;

    @SerializedName("show")
    public Show show;

    /**
     * This is finish element number
     */
    @SerializedName("finishElmNum")
    public int finishElmNum;

    @SerializedName("scene")
    public SceneJsonData scene;

    /**
     * generate from nameMap
     */
    @Expose
    public String enName;

    /**
     * generate from nameMap
     */
    @Expose
    public String generatedName;

    public boolean isShowEventSend;

    public static class Show {
        @SerializedName("theme")
        public boolean theme;
        @SerializedName("new")
        public ShowInNew showInNew;
    }

    public static class ShowInNew {
        @SerializedName("visible")
        public boolean visible;
        @SerializedName("start")
        public String start;
        @SerializedName("end")
        public String end;
    }

    @SerializedName("totalProgress")
    public int totalProgress;
    @SerializedName("progress")
    public int progress;

    /**
     * Takes the English entry as enName and the requested language as generatedName, falling back
     * to English; with {"en":"Sea","fr":"Mer"} and language "de", both become "Sea".
     */
    public void generateName(String language) {
        if (nameMap != null) {
            enName = nameMap.get("en");
            generatedName = nameMap.get(language);

            if (generatedName == null) {
                generatedName = enName;
            }

            // Clearing the map makes every later call a no-op, so the first language passed wins.
            nameMap = null;
        }
    }

    /**
     * Leaves all fields untouched when the scene or its element list is missing; otherwise
     * finishElmNum counts elements whose PixelImage is fully filled and totalProgress sums their
     * colored pixel counts.
     */
    public void generateProgress() {
        if (scene == null) {
            return;
        }
        if (scene.elements == null) {
            return;
        }
        this.finishElmNum = 0;
        int totalProgress = 0;
        for (SceneJsonElement jsonElement : scene.elements) {
            totalProgress += jsonElement.coloredPixelCount;
            PixelImage pixelImage = PixelImage.createOrGetFromScene(id, jsonElement);
            if (pixelImage.isFullFill()) this.finishElmNum++;
        }

        ThemeProgressPrefs.getInstance().saveFinishedCount(id, finishElmNum);
        this.totalProgress = totalProgress;
        this.progress = ThemeProgressPrefs.getInstance().getProgress(id);
    }

    public File getBgStorageFile() {
        File cacheDir = PixelImage.getImageCacheDir();
        return new File(cacheDir, id + "sbg");
    }

    public String getProgressPercentStr() {

        // A zero total would divide by zero, and progress above the total is treated as invalid,
        // so both show 0%.
        if (totalProgress == 0 || totalProgress < progress) {
            return "0%";
        }

        String percentProgress;
        if (totalProgress == progress) {
            percentProgress = "100%";
        } else {
            // Truncates: 50 of 200 gives 25%, and 199 of 200 gives 99%, so 100% appears only when
            // progress equals the total.
            percentProgress = (int) (progress * 100f / (float) totalProgress) + "%";
        }
        return percentProgress;
    }
}
