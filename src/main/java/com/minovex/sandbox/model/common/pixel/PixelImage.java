/*
 * Models one paint-by-number picture: its catalog metadata, a grid of per-pixel palette indices
 * with the palette, the user's filled cells, and the derived progress counts. Static factories
 * build instances from the local JSON cache, from a drawn or imported bitmap, or from a scene
 * element, and the static update methods write the JSON back under the same key the cache lookup
 * reads. Painting code calls loadAreaSet first; it reads the saved fill list from disk, builds the
 * per-number totals through getTotalCountByNumber, and then counts the right-colored fills. After
 * that, the position queries (getNumberByPosition, isEmpty, isFilled,
 * checkPositionBombableArround, getBiggerBlurFilArea) and the completion checks work against the
 * same maps and the shared tempArea probe. File names in the image cache directory are all derived
 * from id, so id must be set before any file getter is used.
 */
package com.minovex.sandbox.model.common.pixel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.minovex.sandbox.App;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.model.effect.PixelShape;
import com.minovex.sandbox.model.square.PixelImageDetailsManager;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.scene.data.SceneJsonElement;
import com.minovex.sandbox.utils.anal.PicClickWrongRecorder;
import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.StringUtils;
import com.minovex.sandbox.utils.base.JsonUtils;

import popup.ShapeAdapter;

import app.core.PurchaseManager2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import storage.IoUtils;
import storage.CacheDirUtils;

import app.bonus2.ListItem;

import app.store.HttpRequestDao;
import app.store.EditImageDao;
import app.core.OfflineManager;
import app.support.AppUtils;
import app.constants.StringConstants;
import dates.DateUtils2;
import text.EventFilter;

/**
 * Description of the class:
 * <p>
 * <p>
 * {@link #imageData} holds for each pixel an index into {@link #colors};
 * the color number of a pixel is that index + 1.
 * <p>
 * {@link #totalCount} means pixel count of the total image that can paint
 * {@link #remainingCount} means pixel count of remaining that can paint
 */

public class PixelImage implements ListItem {

    /**
     * Created on first use by getImageCacheDir and then reused for every instance, so every
     * image's local files share one "pixelImage" directory.
     */
    private static File cacheDir;
    /**
     * Alpha byte that getFinalColor_c puts on a wrong color: 127 shifted into the top byte gives
     * 0x7F.
     */
    @Deprecated
    public static final int COLOR_ALPHA = 127;

    /**
     * paintType values; PAINT_TYPE_SCENE is set by both scene factories, PAINT_TYPE_BONUS by
     * setBonus, and getEventName and is3D read PAINT_TYPE_3D_LOCAL.
     */
    public static final int PAINT_TYPE_PAINT = 0;
    public static final int PAINT_TYPE_BONUS = 1;
    public static final int PAINT_TYPE_DAILY = 2;
    public static final int PAINT_TYPE_PACK = 3;
    public static final int PAINT_TYPE_SCENE = 5;
    public static final int PAINT_TYPE_3D_LOCAL = 6;
    /**
     * Values of structure_type; is3D treats STRUCTURE_3D like PAINT_TYPE_3D_LOCAL, and every
     * factory here sets STRUCTURE_NORMAL.
     */
    public static final String STRUCTURE_NORMAL = "TWO_DIMENSIONAL";
    public static final String STRUCTURE_3D = "THREE_DIMENSIONAL";

    // how big a background pixel is
    public static final int NORMAL_BACKGROUND_SIDE_LENGTH = 10;
    /**
     * Used in place of the normal side length when isCrossStitch is set, which also scales both
     * text sizes threefold.
     */
    public static final int CROSS_BACKGROUND_SIDE_LENGTH = 30;
    public static final int PREVIEW_SIDE_LENGTH = 10;
    /**
     * Text size is the cell side length times this ratio, so a normal cell of 10 gives 4.8 and a
     * cross-stitch cell of 30 gives 14.4.
     */
    private static final float RATIO_TEXT_NORMAL = 0.48f;
    private static final float RATIO_TEXT_SELECTED = 0.52f;
    /**
     * A touch whose fraction across the cell is below 0.3 or above 0.7 counts as near that edge in
     * getBiggerBlurFilArea.
     */
    private static final float BLUR_RATE = 0.3f;  // how near is considered to the border.
    /**
     * Transient, so Java serialization and Gson's default rules leave it out of the JSON; it is
     * filled only by loadAreaSet or setAreaSet.
     */
    private transient List<FillArea> mAreaSet;
    /**
     * One reusable probe that checkPositionBombableArround and isFilled move with set() before
     * each contains() call, so no object is allocated per query.
     */
    private FillArea tempArea = new FillArea();


    private String id;
    private boolean isFree;
    private boolean isNew;
    private boolean isUnlock;
    private boolean isImport;
    private boolean isDraw;
    private boolean isRiddle;
    private String raw;
    private String name;
    private int paintType;// 0,普通图片，1，bonus图片
    private String thumbnail;
    private String mini;
    private String animationUrl;//动图 不为空代表有动图
    private String colored;//缩略图染色的结果
    private String coloredList; //没染色的面板，图片和数字一一对应
    private String author;
    private int width;
    private int height;
    private int remainingCount;
    private int totalCount;
    private String pixelUpdateType; //更新类型 installDay:安装天, releaseDate:发布天
    private List<Integer> imageData;
    private List<Long> colors;
    private List<PixelColor> effectColors;
    private boolean isFullFill;
    private int fillTimes;
    /**
     * Stays -1 unless setPositionInGroup is called; it is transient and is not restored from JSON.
     */
    private transient int positionInGroup = -1;// save a index,when get from group,need set this value by hand;
    private long lastModify;

    private String curCategoryId;

    private String curCateEnName;

    /**
     * Seconds since the epoch; getStringDay multiplies by 1000 before building a Date.
     */
    private long day;// unix timestamp in seconds
    private boolean isDaily;
    private boolean isBonus;
    private String structure_type;//表明结构，2D还是3D
    private transient boolean isLoadedInitImage;

    private List<String> sortedColors;
    /**
     * Built lazily by getTotalCountByNumber as a map from color number to pixel count; while it is
     * null, hasBackgroundColor and isAllNumberFullFill act differently.
     */
    private transient Map<Integer, Integer> numberCountMap;
    /**
     * Color number to right-colored fill count, increased only by recordNumberCountFromFillArea
     * and replaced by loadAreaSet before it reloads.
     */
    private transient Map<Integer, Integer> filledNumberCountMap = new HashMap<>();

    private transient boolean isDailyShowBox;  //每日一图是否已出现过弹框

    //广告归因
    public transient String adShowId;

    public transient String debug_info;

    private boolean isTest;

    /**
     * Transient, so it resets to 0 each time an instance is parsed from JSON.
     */
    private transient long lastSendShowEventTime;

    private int use_days;// app use days

    private boolean isShowSmall;

    private boolean isCrossStitch;

    private int totalTime;//每个完成图总共花了多少时间

    private PixelShape shape;


    /**
     * Gson-style parsing and the factories start from this empty state and then set the fields
     * they need.
     */
    public PixelImage() {

    }

    /**
     * 复制一个新的图片对象
     */
    public static PixelImage copyFrom(PixelImage copy) {
        // The copy is shallow: colors, imageData, effectColors and sortedColors are shared with
        // the source list objects. Progress counts, pixelUpdateType, the fill list and both count
        // maps are not copied, so the copy recomputes them through loadAreaSet.
        PixelImage pixelImage = new PixelImage();
        pixelImage.id = copy.id;
        pixelImage.isFree = copy.isFree;
        pixelImage.isNew = copy.isNew;
        pixelImage.isUnlock = copy.isUnlock;
        pixelImage.isImport = copy.isImport;
        pixelImage.isRiddle = copy.isRiddle;
        pixelImage.isDraw = copy.isDraw;
        pixelImage.mini = copy.mini;
        pixelImage.name = copy.name;
        pixelImage.raw = copy.raw;
        pixelImage.paintType = copy.paintType;
        pixelImage.thumbnail = copy.thumbnail;
        pixelImage.animationUrl = copy.animationUrl;
        pixelImage.author = copy.author;
        pixelImage.width = copy.width;
        pixelImage.height = copy.height;
        pixelImage.colors = copy.colors;
        pixelImage.imageData = copy.imageData;
        pixelImage.effectColors = copy.effectColors;
        pixelImage.isFullFill = copy.isFullFill;
        pixelImage.curCategoryId = copy.curCategoryId;
        pixelImage.curCateEnName = copy.curCateEnName;
        pixelImage.use_days = copy.use_days;
        pixelImage.fillTimes = copy.fillTimes;
        pixelImage.totalTime = copy.totalTime;
        pixelImage.positionInGroup = copy.positionInGroup;
        pixelImage.day = copy.day;
        pixelImage.isDaily = copy.isDaily;
        pixelImage.isBonus = copy.isBonus;
        pixelImage.isLoadedInitImage = copy.isLoadedInitImage;
        pixelImage.isTest = copy.isTest;
        pixelImage.colored = copy.colored;
        pixelImage.coloredList = copy.coloredList;
        pixelImage.sortedColors = copy.sortedColors;
        pixelImage.isCrossStitch = copy.isCrossStitch;
        pixelImage.lastModify = copy.lastModify;
        pixelImage.structure_type = copy.structure_type;
        pixelImage.shape = copy.shape;
        pixelImage.isShowSmall = copy.isShowSmall;
        return pixelImage;
    }

    /**
     * Lazy initialization without synchronization; the first call resolves the directory under
     * App.application.
     */
    public static File getImageCacheDir() {
        if (cacheDir == null) {
            cacheDir = CacheDirUtils.getDir(App.application, "pixelImage");
        }
        return cacheDir;
    }

    /**
     * Looks up the cached JSON under four keys in turn: the v2 https URL, then http, then v1
     * https, then v1 http. Only the first hit is parsed. replaceAll acts on every match in the
     * URL, not just the scheme. The method returns null when no key is cached or when parsing or
     * generateColorList throws.
     */
    public static PixelImage createFromHttpDAOById(Context context, String pid) {
        PixelImage pixelImage = null;
        try {
            String url = PixelImageDetailsManager.getUrl(pid);
            String result =
                    HttpRequestDao.getInstance(context).getCachedJson(url, false);
            // 依次尝试 http 及 v1 版本的缓存地址
            if (result==null){
                result=HttpRequestDao.getInstance(context).getCachedJson(url.replaceAll("https","http"), false);
            }

            if (result==null){
                result=HttpRequestDao.getInstance(context).getCachedJson(url.replaceAll("v2","v1"), false);
            }

            if (result==null){
                result=HttpRequestDao.getInstance(context).getCachedJson(url.replaceAll("v2","v1").replaceAll("https","http"), false);
            }

            if (result != null) {
                pixelImage = JsonUtils.fromJson(result, PixelImage.class);
                // Builds effectColors from colors when the JSON had none, so getColorByPosition
                // can index it right away.
                pixelImage.generateColorList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pixelImage;
    }

    public static PixelImage createFromDraw(Bitmap bitmap, List<Integer> colorList) {
        PixelImage pixelImage = new PixelImage();
        // The id is a hash of the current millisecond, and the file getters below depend on it, so
        // it has to be set before the bitmaps are saved.
        pixelImage.id = StringUtils.hash(String.valueOf(System.currentTimeMillis()));
        pixelImage.isFree = true;
        pixelImage.isDraw = true;
        pixelImage.structure_type = STRUCTURE_NORMAL;

        // A drawn image stores the same bitmap as both its init and its display file, unscaled.
        Bitmap initImageBitmap = bitmap;
        BitmapUtils.saveToFile(initImageBitmap, pixelImage.getInitImageLocalStorageFile());
        BitmapUtils.saveToFile(bitmap, pixelImage.getDisplayImageLocalStorageFile());

        // 宽高都取 bitmap 的高度
        pixelImage.width = pixelImage.height = bitmap.getHeight();

        // Each palette entry is numbered i + 1, which matches the rule that a pixel's color number
        // is its imageData index plus one.
        pixelImage.effectColors = new ArrayList<>();
        for (int i = 0; i < colorList.size(); i++) {
            pixelImage.effectColors.add(new PixelColor(i + 1, colorList.get(i)));
        }

        return pixelImage;
    }

    /**
     * bitmapSize is the side of the square grid, and imageData must hold bitmapSize * bitmapSize
     * indices into colorList for getNumberByPosition to cover every cell.
     */
    public static PixelImage createFromImport(Bitmap bitmap, int bitmapSize, List<Integer> imageData, List<Integer> colorList) {
        PixelImage pixelImage = new PixelImage();
        pixelImage.id = StringUtils.hash(String.valueOf(System.currentTimeMillis()));
        pixelImage.isFree = true;
        pixelImage.isNew = false;
        pixelImage.isImport = true;
        pixelImage.structure_type = STRUCTURE_NORMAL;

        // Only the init file is scaled to bitmapSize by bitmapSize, while the display file keeps
        // the original bitmap size.
        Bitmap initImageBitmap = BitmapUtils.scale(bitmap, bitmapSize, bitmapSize);
        BitmapUtils.saveToFile(initImageBitmap, pixelImage.getInitImageLocalStorageFile());
        BitmapUtils.saveToFile(bitmap, pixelImage.getDisplayImageLocalStorageFile());

        pixelImage.height = pixelImage.width = bitmapSize;
        pixelImage.imageData = imageData;

        pixelImage.effectColors = new ArrayList<>();
        for (int i = 0; i < colorList.size(); i++) {
            pixelImage.effectColors.add(new PixelColor(i + 1, colorList.get(i)));
        }
        return pixelImage;
    }




    /**
     * Reuses a cached record for id prefix + element.id when one exists; otherwise it builds a
     * fresh, free scene image sized and counted from the element.
     */
    public static PixelImage createOrGetFromScene(String prefix, SceneJsonElement element) {
        String id = prefix + element.id;
        String jsonFromLocalDAO = HttpRequestDao.getInstance(App.application).getCachedJson(PixelImageDetailsManager.getUrl(id), false);
        PixelImage pixelImage = null;
        if (jsonFromLocalDAO != null) {
            pixelImage = JsonUtils.fromJson(jsonFromLocalDAO, PixelImage.class);
            // The cached copy keeps only its metadata, because imageData and colors are cleared
            // here.
            pixelImage.resetToSimplePixel();
        }
        if (pixelImage == null) {
            pixelImage = new PixelImage();
            pixelImage.id = id;
            pixelImage.raw = element.rawUrl;
            pixelImage.isFree = true;//场景导入图片全是免费的
            pixelImage.paintType = PixelImage.PAINT_TYPE_SCENE;

            pixelImage.width = element.width;
            pixelImage.height = element.height;
            pixelImage.totalCount = element.coloredPixelCount;
            pixelImage.remainingCount = element.coloredPixelCount;
            pixelImage.structure_type = STRUCTURE_NORMAL;
        } else {
            // Only totalCount is refreshed from the element; the cached remainingCount stays as it
            // was, so progress saved earlier is kept.
            pixelImage.totalCount = element.coloredPixelCount;
            pixelImage.effectColors = null; // 清空
        }
        return pixelImage;
    }



    /**
     * Same fields as the new-object branch of createOrGetFromScene, but it never reads the cache.
     */
    public static PixelImage createForScene(String prefix, SceneJsonElement element) {
        String id = prefix + element.id;

        PixelImage pixelImage = new PixelImage();
        pixelImage.id = id;
        pixelImage.raw = element.rawUrl;
        pixelImage.isFree = true;
        pixelImage.paintType = PixelImage.PAINT_TYPE_SCENE;
        pixelImage.width = element.width;
        pixelImage.height = element.height;
        pixelImage.totalCount = element.coloredPixelCount;
        pixelImage.remainingCount = element.coloredPixelCount;
        pixelImage.structure_type = STRUCTURE_NORMAL;
        return pixelImage;
    }


    /**
     * Returns a new FillArea for (x, y) only when that cell has the same number as the touched
     * cell and areaSet does not already contain it (by FillArea's equals); otherwise it returns
     * null.
     */
    private FillArea checkBlurByPosition(int x, int y, int color, int number,
                                         List<FillArea> areaSet) {
        FillArea temp = null;
        if (getNumberByPosition(x, y) == number) {
            temp = new FillArea(color, x, y, color);
            if (areaSet.contains(temp)) {
                temp = null;
            }
        }
        return temp;
    }

    /**
     * Serializes the whole object and saves it under the same URL key that createFromHttpDAOById
     * tries first; all exceptions are caught and printed.
     */
    public static void updateToHttpDAOById(Context context, PixelImage pixelImage) {
        try {
            String json = JsonUtils.toJson(pixelImage);
            HttpRequestDao.getInstance(context).save(PixelImageDetailsManager.getUrl(pixelImage.getId()), json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller store JSON it has already built, as deleteFromLocal does after changing a
     * parsed copy.
     */
    public static void updateToHttpDAOById(Context context, String id, String json) {
        try {
            HttpRequestDao.getInstance(context).save(PixelImageDetailsManager.getUrl(id), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the DAO's insert instead of save, under the same key.
     */
    public static void createToHttpDAOByIdIfNotExist(Context context, PixelImage pixelImage) {
        try {
            String json = JsonUtils.toJson(pixelImage);
            HttpRequestDao.getInstance(context).insert(PixelImageDetailsManager.getUrl(pixelImage.getId()), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否可以炸
     */
    public boolean checkPositionBombableArround(int x, int y) {
        // Requires loadAreaSet to have run, since mAreaSet is read directly. The cell must be
        // paintable and not yet filled, and so must every neighbor in
        // EditImageView.neighborOffsets. An out-of-grid neighbor has number 0, so cells on the
        // edge of the image always return false.
        if (isEmpty(x, y)) return false;

        // The probe is moved to each position in turn, so its x and y end at the last neighbor
        // that was checked.
        FillArea cur = tempArea;
        cur.set(x, y);
        if (mAreaSet.contains(cur)) {
            // 已经在列表内
            return false;
        }
        for (int[] offset : EditImageView.neighborOffsets) {
            int curX = x + offset[0];
            int curY = y + offset[1];

            if (isEmpty(curX, curY)) {
                // 邻居为空
                return false;
            }

            cur.set(curX, curY);
            if (mAreaSet.contains(cur)) {
                // 邻居被填
                return false;
            }
        }
        return true;
    }



    /**
     * delete from local
     * 1. local cached data, change it full-fill to false
     * 2. remove edit data
     * 3. local image, remove display data and fill area data
     * 4. local PicClickWrongRecorder
     */
    public void deleteFromLocal(Context context) {
        //1
        try {
            // Any failure in this step, including having no cached record to parse, is caught, so
            // steps 2 to 4 still run.
            PixelImage localPixel = PixelImage.createFromHttpDAOById(context, this.getId());
            localPixel.setFullFill(false);
            PixelImage.updateToHttpDAOById(context, this.getId(), JsonUtils.toJson(localPixel));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //2
        EditImageDao.getInstance(context);
        // The getInstance call comes first and its result is not used; delete2 is then called
        // statically.
        EditImageDao.delete2(this.getId());
        //3
        getDisplayImageLocalStorageFile().delete();
        getFillAreaLocalStorageFile().delete();

        PicClickWrongRecorder.removeKey(this.getId()); // 4
    }

    /**
     * When no English name is given, the category id stands in for it, so getCurCateEnName is
     * non-null whenever a non-null id was passed.
     */
    public void setCurCategoryAnalyzeInfo(String curCategoryId, @Nullable String curCateEnName) {
        this.curCategoryId = curCategoryId;
        if (curCateEnName != null) {
            this.curCateEnName = curCateEnName;
        } else {
            this.curCateEnName = curCategoryId;
        }
    }


    /**
     * Identity is the id alone. Two images with the same id are equal whatever their other fields
     * hold, and two images whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PixelImage that = (PixelImage) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }


    /**
     * Matches equals: it hashes only id, and a null id gives 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Local names are normalized before the asset check. For example, "sandboxsvc/a/b" becomes
     * "a/b.png", and then the prefix is removed to give "a/b.png".
     */
    public boolean imageRawInAssets() {
        if (raw.startsWith("http")) return false;

        String url = raw.endsWith("png") ? raw : raw + ".png";

        return OfflineManager.getInstance().isSandboxAsset(url.replace("sandboxsvc/", ""));
    }

    /**
     * Drops the first 11 characters of thumbnail before the asset check, the same cut that
     * getFixedThumbnailUrl makes, so both methods decide the same way.
     */
    public boolean imageThumbnailInAssets() {
        if (thumbnail == null) {
            return false;
        }
        String url = thumbnail.substring(11);
        return OfflineManager.getInstance().isSandboxAsset(url);
    }


    /**
     * Does nothing when effectColors is already set. Otherwise it numbers each parsed hex color
     * from 1, so entry i serves color number i + 1.
     */
    public void generateColorList() {
        if (effectColors == null) {
            effectColors = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                effectColors.add(new PixelColor(i + 1, AppUtils.parseHexColor(colors.get(i))));
            }
        }
    }

    /**
     * Absolute http(s) URLs pass through unchanged; any other value is treated as a relative path
     * and gets the StringConstants.secondString prefix. getColored and getColoredList follow the
     * same rule.
     */
    public String getAnimationUrl() {
        if (animationUrl.startsWith("http")) {
            return animationUrl;
        }
        return StringConstants.secondString + animationUrl;
    }

    public List<FillArea> getAreaSet() {
        return mAreaSet;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Drives both getTextSizeNormal and getTextSizeSelected, so switching isCrossStitch rescales
     * text along with the cells.
     */
    public int getBackgroundSideLength() {
        return isCrossStitch ? CROSS_BACKGROUND_SIDE_LENGTH : NORMAL_BACKGROUND_SIDE_LENGTH;
    }

    /**
     * Every per-image file is named id plus a fixed suffix inside getImageCacheDir.
     */
    public File getColoredImageLocalStorageFile() {
        return new File(getImageCacheDir(), id + "colored");
    }

    public File getColoredListImageLocalStorageFile() {
        return new File(getImageCacheDir(), id + "coloredList");
    }

    public String getColored() {
        if (colored.startsWith("http")) {
            return colored;
        }
        return StringConstants.secondString + colored;

    }

    public String getColoredList() {
        if (coloredList.startsWith("http")) {
            return coloredList;
        }
        return StringConstants.secondString + coloredList;

    }

    public List<Long> getColors() {
        return colors;
    }

    public int getColorsSize() {
        return colors == null ? 0 : colors.size();
    }

    /**
     * Imported and drawn images report a fixed category instead of their own, checked in that
     * order, and a missing id is returned as the text "null".
     */
    public String getCurCategoryId() {
        if (isImport) {
            return "import";
        }
        if (isDraw) {
            return "draw";
        }
        return curCategoryId == null ? "null" : curCategoryId;



    }

    public String getCurCateEnName() {
        return curCateEnName;
    }

    public boolean getDailyShowBox() {
        return isDailyShowBox;
    }

    public void setDailyShowBox(boolean dailyShowBox) {
        isDailyShowBox = dailyShowBox;
    }

    public long getDay() {
        return day;
    }

    /**
     * Written by both bitmap factories, returned by getFixedRawUrl for imported images, and
     * deleted by deleteFromLocal.
     */
    public File getDisplayImageLocalStorageFile() {
        return new File(getImageCacheDir(), id + "display.jpg");
    }

    /**
     * The first match wins in this order: test, bonus, daily, then the update type. So a daily
     * image marked with markToInstallImage still reports "daily_pic".
     */
    public String getEventName() {
        if (isTest) {
            return "home_test_pic";
        }
        if (isBonus) {
            return "home_bonus_pic";
        }
        if (isDaily) {
            return "daily_pic";
        }
        if ("releaseDate".equals(pixelUpdateType)) {
            return "home_op_pic";
        }
        if ("installDay".equals(pixelUpdateType)) {
            return "home_level_pic";
        }
        if (pixelUpdateType == null || "releaseDate".equals(pixelUpdateType)) {
            return "home_op_pic";
        }
        // Reached only when pixelUpdateType holds some other value.
        if (paintType == PAINT_TYPE_3D_LOCAL) {
            return "home_op_pic";
        }
        return "unknow";
    }

    public List<PixelColor> getEffectColors() {
        return effectColors;
    }

    public File getFillAreaLocalStorageFile() {
        return new File(getImageCacheDir(), id + "fillArea");
    }

    public int getFillTimes() {
        return fillTimes;
    }

    /**
     * 获取本地标记的已填充颜色点总数
     *
     * @param number 颜色number
     * @return 已填充颜色总数
     */
    public int getFilledCountByNumber(int number) {
        // Counts only fills recorded through recordNumberCountFromFillArea, and gives 0 for
        // numbers that have none yet.
        return filledNumberCountMap.get(number) == null ? 0 : filledNumberCountMap.get(number);
    }

    /**
     * For example, a selected color of 0xFF112233 on a cell whose right color differs becomes
     * 0x7F112233, while a match returns 0xFF112233 unchanged.
     */
    public int getFinalColor_c(int selectedColor_c, int x, int y) {
        // A wrong color is kept as the selected color at half alpha (0x7F), the mark that a
        // FillArea's colorWithoutAlpha is told apart from.
        return getColorByPosition(x, y) != selectedColor_c ? (COLOR_ALPHA << 24) | (selectedColor_c & 0xFFFFFF) : selectedColor_c;
    }

    /**
     * Color number 3 maps to effectColors index 2 and returns its last color. An empty cell
     * (number 0), or a number past the palette, gives 0 instead of throwing.
     */
    public int getColorByPosition(int x, int y) {
        int number = getNumberByPosition(x, y) - 1;
        return number >= 0 && number < getEffectColors().size() ? getEffectColors().get(number).getLastColor() : 0;
    }

    public String getFixedThumbnailUrl4TestPool() {
        return thumbnail;
    }

    /**
     * Imported images point at their local display file. Remote raw URLs pass through. Local names
     * found in the assets are served as android_asset paths, and anything else gets the
     * secondString prefix.
     */
    public String getFixedRawUrl() {
        if (isImport()) {
            return getDisplayImageLocalStorageFile().getAbsolutePath();
        } else {
            if (raw.startsWith("http")) {
                return raw;
            } else {
                String assetUrl = raw.replace("sandboxsvc/", "");
                if (OfflineManager.getInstance().isSandboxAsset(assetUrl)) {
                    return "file:///android_asset/" + raw; // for assets
                }
                return StringConstants.secondString + raw;
            }
        }
    }

    /**
     * Returns null when there is no thumbnail, so getThumbnailModelObj can return null as well.
     */
    public String getFixedThumbnailUrl() {
        if (thumbnail == null) {
            return null;
        }
        String url = thumbnail.substring(11);
        if (OfflineManager.getInstance().isSandboxAsset(url)) {
            return "file:///android_asset/" + thumbnail; // for assets
        }

        return StringConstants.secondString + thumbnail;
    }


    public File getGIFImageLocalStorageFile() {
        return new File(getImageCacheDir(), id + "gif");
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    /**
     * Same import-then-draw precedence as getCurCategoryId, giving analytics one fixed id for
     * user-made pictures.
     */
    public String getIdForEvent() {
        if (isImport) {
            return "import";
        }
        if (isDraw) {
            return "draw";
        }
        return id == null ? "null" : id;
    }

    public List<Integer> getImageData() {
        return imageData;
    }

    /**
     * Holds the bitmap saved by createFromImport and createFromDraw; for imported images it is the
     * copy scaled to the grid size.
     */
    public File getInitImageLocalStorageFile() {
        return new File(getImageCacheDir(), id + "init");
    }

    @Override
    public long getLastModify() {
        return lastModify;
    }

    public long getLastSendShowEventTime() {
        return lastSendShowEventTime;
    }

    public File getLockedImageLocalStorageFile() {
        return new File(getImageCacheDir(), id + "locked");
    }


    public String getName() {
        return name;
    }

    /**
     * @param x
     * @param y
     * @return int, min 1 max colorSize, 0 if out of range
     */
    public int getNumberByPosition(int x, int y) {
        // Row-major layout. With width 4, x = 1 and y = 2, the index is 2 * 4 + 1 = 9, and a
        // stored value of 3 at index 9 returns color number 4.
        int arrayIndex = y * width + x;

        // The coordinate checks run first, so a negative or wrapped index is never read, and a
        // short imageData counts as empty instead of throwing.
        if (x < 0 || y < 0 || x >= width || y >= height || arrayIndex >= imageData.size()) {
            return 0;
        }

        // The stored value is zero-based, and the + 1 below keeps 0 free to mean "no paintable
        // pixel".
        int colorNumber = imageData.get(arrayIndex);
        return colorNumber + 1;
    }

    public int getPaintType() {
        return paintType;
    }

    public int getPositionInGroup() {
        return positionInGroup;
    }

    public String getRaw() {
        return raw;
    }

    public int getRemainingCount() {
        return remainingCount;
    }


    public PixelShape getShape() {
        return shape;
    }

    public List<String> getSortedColors() {
        return sortedColors;
    }

    public String getShapeAnalyzeTag() {
        return shape == null ? "1" : shape.analyzeTag;
    }


    public String getStringDay() {
        // Converts seconds to milliseconds and formats only the two-digit day of the month, so 9
        // prints as "09".
        Date date = new Date(getDay() * 1000);
        return DateUtils2.format(date, "dd");
    }

    public String getStructureType() {
        return structure_type;
    }

    /**
     * Prefers the thumbnail file already on disk, returned as a File, and otherwise falls back to
     * the URL string from getFixedThumbnailUrl, so callers must handle both types.
     */
    public Object getThumbnailModelObj() {
        File file = getThumbnailLocalStorageFile();
        if (file.exists()) {
            return file;
        }
        return getFixedThumbnailUrl();
    }

    /**
     * Sits in the app cache root, not in the pixelImage subdirectory, so it is not among the files
     * deleteFromLocal removes.
     */
    public File getTempSaveStorageFile() {
        return new File(App.application.getCacheDir(), id + "_t.jpg");
    }

    /**
     * @return 返回 normal 的字号
     */
    public float getTextSizeNormal() {
        // For example, 10 * 0.48 = 4.8 for normal cells and 30 * 0.48 = 14.4 for cross-stitch
        // cells.
        return getBackgroundSideLength() * RATIO_TEXT_NORMAL;
    }

    public float getTextSizeSelected() {
        return getBackgroundSideLength() * RATIO_TEXT_SELECTED;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public File getThumbnailLocalStorageFile() {
        return new File(getImageCacheDir(), id + "nail.jpg");
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * On the first call it scans the whole grid once, fills numberCountMap, and also resets
     * totalCount and remainingCount; later calls only look up the map. loadAreaSet calls it with 0
     * just to trigger this scan.
     */
    public int getTotalCountByNumber(int number) {
        if (numberCountMap == null) {
            // Taken before numberCountMap is assigned, so this flag checks the last entry of
            // colors, while the hasBackgroundColor call in the second loop checks by the map's
            // size.
            boolean hasBackgroundColor = hasBackgroundColor();
            totalCount = 0;
            boolean isImport = isImport();
            numberCountMap = new HashMap<>();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int _number = getNumberByPosition(x, y);
                    if (_number > 0) {
                        Integer count = numberCountMap.get(_number);
                        if (count == null) {
                            count = 0;
                        }
                        numberCountMap.put(_number, count + 1);

                        // Imported images count every numbered pixel, while other images leave out
                        // the last color number when it is the white background. For example,
                        // numbers 1, 1, 2, 3 with a white third color give totalCount 3.
                        if (isImport ) {
                            totalCount++;
                        } else if (_number != colors.size() || !hasBackgroundColor) {
                            totalCount++;
                        }
                    }
                }
            }

            // Starts remainingCount at the number of paintable pixels; loadAreaSet then subtracts
            // one per right-colored fill through recordNumberCountFromFillArea.
            remainingCount = 0;
            for (Map.Entry<Integer, Integer> e : numberCountMap.entrySet()) {
                if (hasBackgroundColor() && e.getKey() == colors.size()) {
                    continue;
                }
                remainingCount += e.getValue();
            }

        }
        // Unused numbers, including 0, return 0.
        return numberCountMap.get(number) == null ? 0 : numberCountMap.get(number);
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getUse_days() {
        return use_days;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasBackgroundColor() {
        if (isImport() || isDraw()) {
            return false;
        }
        // 有 numberCountMap 时以其颜色数为准，取最后一种颜色判断是否为白色背景
        int lastIndex = getColors().size();
        // Imported and drawn images never have a background. For other images, the color at
        // position lastIndex - 1 of colors is the one tested. For example, with numberCountMap
        // holding 3 numbers, colors entry 2 must parse to opaque white 0xffffffff.
        if (numberCountMap != null) {
            lastIndex = numberCountMap.size();
        }
        return AppUtils.parseHexColor(getColors().get(lastIndex - 1)) == 0xffffffff;
    }

    /**
     * Either the local 3D paint type or the 3D structure string is enough.
     */
    public boolean is3D() {
        return paintType == PAINT_TYPE_3D_LOCAL
                || STRUCTURE_3D.equals(structure_type);
    }

    /**
     * A stored true returns at once. Without numberCountMap the answer is false. Otherwise numbers
     * 1 through the map size are checked until the first one that is not full.
     */
    public boolean isAllNumberFullFill() {
        if (isFullFill) {
            return true;
        }
        if (numberCountMap == null) {
            return false;
        }
        boolean full = true;

        // Stops at the first unfilled number. If that number is the background (the last one),
        // full stays true. For example, with 3 numbers and a white third, filling 1 and 2 is
        // enough.
        for (int i = 1; i <= numberCountMap.size(); i++) {
            if (!isFullFillByNumber(i)) {
                // 最后一种颜色若是背景色，不影响整体结果
                if (!(hasBackgroundColor() && i == numberCountMap.size())) {
                    // 有未填
                    full = false;
                }
                break;
            }
        }
        // The result is stored in the field, so a true answer also makes later calls return early.
        isFullFill = full;

        return full;
    }

    public boolean isBonus() {
        return isBonus;
    }

    /**
     * The paint type becomes PAINT_TYPE_BONUS whatever value is passed.
     */
    public void setBonus(boolean isBonus) {
        this.isBonus = isBonus;
        this.paintType = PixelImage.PAINT_TYPE_BONUS;
    }

    /**
     * 是否可以染色
     */
    public boolean isColored() {
        // Only a non-empty colored URL counts, as judged by EventFilter.isEmpty.
        if (EventFilter.isEmpty(colored)) {
            return false;
        }
        return true;
    }

    public boolean isCrossStitch() {
        return isCrossStitch;
    }

    public boolean isDaily() {
        return isDaily;
    }

    public boolean isDraw() {
        return isDraw;
    }

    /**
     * Both out-of-grid cells (number 0) and background-color cells count as empty, so neither can
     * be painted or take part in checkPositionBombableArround.
     */
    public boolean isEmpty(int x, int y) {
        int number = getNumberByPosition(x, y);
        return number == 0 || (hasBackgroundColor() && number == colors.size()); //说明这个地方有背景色，就默认这个地方不能填
    }

    /**
     * Needs mAreaSet from loadAreaSet or setAreaSet, and moves the shared tempArea probe to (x, y)
     * before the lookup.
     */
    public boolean isFilled(int x, int y) {
        FillArea cur = tempArea;
        cur.set(x, y);
        if (mAreaSet.contains(cur)) {
            // 已经在列表内
            return true;
        }
        return false;
    }

    /**
     * rateWidth and rateHeight give the touch position inside the cell as fractions. A touch near
     * an edge is redirected to the unfilled neighbor across that edge when it has the same number:
     * the horizontal neighbor first, then the vertical one, then the diagonal. It returns cur when
     * the touch is central on both axes, and null when it is near an edge but no neighbor
     * qualifies.
     */
    @Nullable
    public FillArea getBiggerBlurFilArea(FillArea cur, int x, int y, float rateWidth,
                                         float rateHeight, int number, int color,
                                         List<FillArea> areaSet) {

        int widthPlus = 0;
        int heightPlus = 0;

        // 1 means near the low edge (left or top) and 2 means near the high edge. For example,
        // rateWidth 0.1 gives 1, 0.8 gives 2, and 0.5 gives 0.
        if (rateWidth < BLUR_RATE) {
            widthPlus = 1;
        } else if (rateWidth > (1f - BLUR_RATE)) {
            widthPlus = 2;
        }
        if (rateHeight < BLUR_RATE) {
            heightPlus = 1;
        } else if (rateHeight > (1f - BLUR_RATE)) {
            heightPlus = 2;
        }

        // A touch in the central band on both axes keeps the touched cell.
        if (widthPlus == 0 && heightPlus == 0) {
            return cur;
        }

        FillArea temp = null;

        // For example, rateWidth 0.1 with rateHeight 0.5 checks only (x - 1, y); the vertical and
        // diagonal checks are then skipped because heightPlus is 0.
        if (widthPlus == 1) {
            temp = checkBlurByPosition(x - 1, y, color, number, areaSet);
        } else if (widthPlus == 2) {
            temp = checkBlurByPosition(x + 1, y, color, number, areaSet);
        }

        if (temp != null) {
            return temp;
        }

        // Reached only when the horizontal check found nothing or was not needed.
        if (heightPlus == 1) {
            temp = checkBlurByPosition(x, y - 1, color, number, areaSet);
        } else if (heightPlus == 2) {
            temp = checkBlurByPosition(x, y + 1, color, number, areaSet);
        }

        if (temp != null) {
            return temp;
        }

        // The diagonal is tried only when both axes are near an edge, such as (x + 1, y - 1) for a
        // touch near the right and top edges.
        if (widthPlus == 1 && heightPlus == 1) {
            temp = checkBlurByPosition(x - 1, y - 1, color, number, areaSet);
        } else if (widthPlus == 1 && heightPlus == 2) {
            temp = checkBlurByPosition(x - 1, y + 1, color, number, areaSet);
        } else if (widthPlus == 2 && heightPlus == 1) {
            temp = checkBlurByPosition(x + 1, y - 1, color, number, areaSet);
        } else if (widthPlus == 2 && heightPlus == 2) {
            temp = checkBlurByPosition(x + 1, y + 1, color, number, areaSet);
        }

        return temp;
    }

    /**
     * A VIP user sees every image as free; getFreeFlag gives the stored flag without that
     * override.
     */
    public boolean isFree() {
         return isFree || PurchaseManager2.getInstance().isVip();
    }

    public boolean getFreeFlag() { return isFree; }

    public boolean isFullFill() {
        return isFullFill;
    }

    /**
     * Determine the object
     * if the number of color blocks is equal to the filled volume
     */
    public boolean isFullFillByNumber(int number) {
        // A number with no fills is never full, even when its total is also 0.
        int filledCount = getFilledCountByNumber(number);
        return filledCount != 0 && getTotalCountByNumber(number) == filledCount;
    }

    public boolean isGIF() {
        return !EventFilter.isEmpty(animationUrl);
    }

    public boolean isImport() {
        return isImport;
    }

    public boolean isLoadedInitImage() {
        return isLoadedInitImage;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isRiddle() {
        return isRiddle;
    }

    public boolean isShowSmall() {
        return isShowSmall;
    }

    public boolean isUnlock() {
        return isUnlock;
    }

    /**
     * Loads only when the list is missing or empty. It reads the fill file, builds the totals
     * through getTotalCountByNumber, and then counts the right-colored fills. Any exception, such
     * as a missing file, is swallowed.
     */
    public List<FillArea> loadAreaSet() {

        if (mAreaSet == null || mAreaSet.size() == 0) {
            try {
                FileInputStream stream = new FileInputStream(getFillAreaLocalStorageFile());
                String json = IoUtils.readString(stream, "UTF-8");

                mAreaSet =
                        JsonUtils.fromJsonType(json, new TypeToken<ArrayList<FillArea>>() {
                        }.getType());
                // Starting a fresh map means a reload does not add the same fills on top of an
                // earlier count.
                filledNumberCountMap = new HashMap<>();
                // Must run before the loop below, because its first run resets remainingCount,
                // which would wipe the decrements made by recordNumberCountFromFillArea.
                getTotalCountByNumber(0); //初始化颜色总数
                if (mAreaSet != null) {
                    for (FillArea fillArea : mAreaSet) {
                        if (fillArea.isRightColor()) {
                            recordNumberCountFromFillArea(fillArea);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // When nothing could be read, an empty list is used so callers never get null. Totals
            // are still built when there is grid data to scan.
            if (mAreaSet == null) {
                mAreaSet = new ArrayList<>();
                if (imageData != null) {
                    getTotalCountByNumber(0); //初始化颜色总数
                }
            }
        }


        return mAreaSet;
    }

    /**
     * Marks this as an install-day image.
     */
    public void markToInstallImage() {
        // After this, getEventName reports "home_level_pic" unless the test, bonus or daily checks
        // match first.
        pixelUpdateType = "installDay";
    }

    /**
     * 从填充数据中标记填充颜色索引及剩余数量记录
     */
    public int recordNumberCountFromFillArea(FillArea area) {
        // Looks up the area's cell number. A cell outside the grid gives 0 and changes nothing,
        // and the number is returned in both cases.
        int number = getNumberByPosition(area.x, area.y);
        if (number > 0) {
            Integer count = filledNumberCountMap.get(number);
            if (count == null) {
                count = 0;
            }
            filledNumberCountMap.put(number, count + 1);
            // Each recorded fill lowers remainingCount by one, with no floor at zero.
            remainingCount--;
        }
        return number;
    }

    /**
     * Overwrites both counts directly; the per-number maps are left as they are.
     */
    public void resetProgressCount(int totalCount, int remainingCount) {
        this.totalCount = totalCount;
        this.remainingCount = remainingCount;
    }

    // For scene package, we only need basic info.
    public void resetToSimplePixel() {
        // Drops the grid and palette; createOrGetFromScene calls this on cached scene records.
        imageData = null;
        colors = null;
    }

    public void setAreaSet(List<FillArea> areaSet) {
        this.mAreaSet = areaSet;
    }

    public void setColored(String colored) {

        this.colored = colored;

    }

    public void setColors(List<Long> colors) {
        this.colors = colors;
    }

    public void setDaily(boolean daily) {
        isDaily = daily;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public void setEffectColors(List<PixelColor> effectColors) {
        this.effectColors = effectColors;
    }

    public void setFillTimes(int fillTimes) {
        this.fillTimes = fillTimes;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setFullFill(boolean fullFill) {
        isFullFill = fullFill;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setImageData(List<Integer> imageData) {
        this.imageData = imageData;
    }

    public void setImport(boolean anImport) {
        isImport = anImport;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setLastSendShowEventTime(long lastSendShowEventTime) {
        this.lastSendShowEventTime = lastSendShowEventTime;
    }

    public void setLoadedInitImage(boolean isLoadedInitImage) {
        this.isLoadedInitImage = isLoadedInitImage;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPaintType(int paintType) {
        this.paintType = paintType;
    }

    public void setPositionInGroup(int positionInGroup) {
        this.positionInGroup = positionInGroup;
    }

    /**
     * A square shape is stored as null, just like passing null, so getShapeAnalyzeTag then returns
     * "1".
     */
    public void setShape(PixelShape shape) {
        if (shape == null) {
            this.shape = null;
        } else {
            this.shape = ShapeAdapter.isSquareShape(shape)?null:shape;
        }
    }

    public void setShowSmall(boolean showSmall) {
        isShowSmall = showSmall;
    }

    public void setSortedColors(List<String> sortedColors) {
        this.sortedColors = sortedColors;
    }

    public void setStructureType(String structure_type) {
        this.structure_type = structure_type;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUnlock(boolean unlock) {
        isUnlock = unlock;
    }

    public void setUse_days(int use_days) {
        this.use_days = use_days;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
