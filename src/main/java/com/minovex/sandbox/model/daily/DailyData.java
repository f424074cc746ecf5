/*
 * Holds the daily images response: a list of month groups and a single image for the next day.
 */
package com.minovex.sandbox.model.daily;

import com.google.gson.annotations.SerializedName;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

/**
 * 每日每月的图片数据
 */
public class DailyData {

    /**
     * Gson binds this field to the JSON key tomorrow, so renaming the Java field leaves parsing
     * unchanged.
     */
    @SerializedName("tomorrow")
    private PixelImage tomorrowPixelImage;

    private List<DailyMonthData> content;

    public List<DailyMonthData> getContent() {
        return content;
    }

    public PixelImage getTomorrowPixelImage() {
        return tomorrowPixelImage;
    }

    public void setContent(List<DailyMonthData> content) {
        this.content = content;
    }

    public void setTomorrowPixelImage(PixelImage pixelImage) {
        tomorrowPixelImage = pixelImage;
    }
}
