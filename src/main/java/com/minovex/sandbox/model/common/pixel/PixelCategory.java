/*
 * Builds a displayable category, either from an offline record with caller-supplied names or from
 * a name and id, and carries the list items shown for it. isBonus, isNew, is3D, isPack and isTheme
 * each compare the id with fixed id strings. isBonus and isNew ignore case, while the other three
 * need an exact match.
 */
package com.minovex.sandbox.model.common.pixel;

import com.minovex.sandbox.model.common.offline.OfflineData_Category;

import java.util.List;

import app.bonus2.ListItem;

public class PixelCategory {

    private static final String NEW_ID = "5b1a6c5dbf40b10001682ddb";
    private static final String PACK_CATE_ID = "5f8ec47c08b6030001514ce0";
    private static final String THEME_CATE_ID = "5fa5511204326c00015d8d1f";
    private static final String THREE_CATE_ID = "5fd07597265a950001fcf940";

    private String id;
    private String name;
    private String bg_color;
    private String border_color;
    private String table_img;
    private List<String> imageIDList;

    /**
     * Items shown for this category. They are set only through setPixelPagesList and stay null
     * until then.
     */
    private List<? extends ListItem> pixelPagesList;
    @Deprecated
    private List<PixelImage> randomPixelPageList;
    private String enName;

    public boolean isBonus() {
        return "5ca2d1f4952066000166b748".equalsIgnoreCase(id) || "5ca5b14d28c6680001c4ebf0".equalsIgnoreCase(id);
    }

    public boolean isNew() {
        return "5b1a6c5dbf40b10001682ddb".equalsIgnoreCase(id) || "5c3d5d0fcfed0e0001ee0291".equalsIgnoreCase(id);
    }

    public PixelCategory() {

    }

    /**
     * Uses the one name for both name and enName.
     */
    public PixelCategory(String name, String id) {
        this.name = name;
        this.id = id;
        enName = name;
    }

    /**
     * Uses the id that isNew accepts, so isNew is true for the returned category.
     */
    public static PixelCategory createNewPixelCategory() {
        return new PixelCategory("New", "5b1a6c5dbf40b10001682ddb");
    }

    /**
     * Copies id, colors, table image and the image id list from the record. The list reference is
     * shared, so a change made through either object shows in both. Version bounds and the name
     * map are not carried over; the names come from the caller.
     */
    public static PixelCategory fromOffline(OfflineData_Category cate, String name, String enName) {
        PixelCategory pixelCategory = new PixelCategory();
        pixelCategory.id = cate.id;
        pixelCategory.name = name;
        pixelCategory.enName = enName;

        pixelCategory.bg_color = cate.bg_color;
        pixelCategory.border_color = cate.border_color;
        pixelCategory.table_img = cate.table_img;
        pixelCategory.imageIDList = cate.imageIDList;

        return pixelCategory;

    }

    /**
     * Trims the stored text. This throws NullPointerException when the record had no bg_color, and
     * the same holds for getBorderColor.
     */
    public String getBgColor() {
        return bg_color.trim();
    }

    public String getBorderColor() {
        return border_color.trim();
    }

    public String getEnName() {
        return enName;
    }

    public String getId() {
        return id;
    }

    public List<String> getImageIDList() {
        return imageIDList;
    }

    public String getName() {
        return name;
    }

    public List<? extends ListItem> getPixelPages() {
        return pixelPagesList;
    }

    @Deprecated
    public List<PixelImage> getRandomPixelPageList() {
        return randomPixelPageList;
    }

    /**
     * Prefixes the Android asset URI path, so loaders read table_img from the app's bundled assets
     * instead of from storage.
     */
    public String getTableImg() {
        return "file:///android_asset/" + table_img;
    }


    public boolean is3D() {
        return THREE_CATE_ID.equals(id);
    }

    public boolean isPack() {
        return PACK_CATE_ID.equals(id);
    }

    public boolean isTheme() {
        return THEME_CATE_ID.equals(id);
    }


    @Deprecated
    public void mergeTestImageToImageList() {
    }


    public void setPixelPagesList(List<? extends ListItem> pixelPagesList) {
        this.pixelPagesList = pixelPagesList;
    }

    @Deprecated
    public void setRandomPixelPageList(List<PixelImage> randomPixelPageList) {
        this.randomPixelPageList = randomPixelPageList;
    }
}
