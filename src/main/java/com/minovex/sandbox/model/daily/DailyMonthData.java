/*
 * Holds one month of daily images, identified by a year_month string made of a year and a month
 * joined by an underscore. The getters split that string to get the year, the month and a
 * localized month label.
 */
package com.minovex.sandbox.model.daily;

import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import java.util.List;

import app.core2.ResourceUtils;

import app.bonus2.ListItem;

/**
 * 每月的图片数据
 */
public class DailyMonthData implements ListItem {

    private String year_month;
    private int total;
    private List<PixelImage> data;

    /**
     * Two months are equal when their year_month strings match, which agrees with hashCode. Both
     * equals and hashCode throw NullPointerException if year_month was never set.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DailyMonthData that = (DailyMonthData) obj;
        return year_month.equals(that.year_month);
    }

    public List<PixelImage> getData() {
        return data;
    }

    /**
     * 获取月份
     */
    public String getMonth() {
        // Takes the part after the first underscore, so "x_05" gives "05". Text with no underscore
        // throws ArrayIndexOutOfBoundsException.
        return year_month.split("_")[1];
    }

    /**
     * 获取月份的显示字符串
     *
     * @return 月份
     */
    public String getMonthLabel() {
        // Builds the resource name from the month part, so for "x_05" it looks up the string
        // resource named daily_month_05.
        return ResourceUtils.getStringByName(
                App.application.getResources(), App.getAppPackageName(),
                "daily_month_" + year_month.split("_")[1]);
    }

    public int getTotal() {
        return total;
    }

    /**
     * 获取年份
     */
    public String getYearLabel() {
        return year_month.split("_")[0];
    }

    public String getYearMonth() {
        return year_month;
    }

    @Override
    public int hashCode() {
        return year_month.hashCode();
    }

    public void setData(List<PixelImage> data) {
        this.data = data;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setYearMonth(String year_month) {
        this.year_month = year_month;
    }
}
