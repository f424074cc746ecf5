/*
 * Keeps the app's offline content in step with a server copy and builds the item lists for
 * categories, the daily calendar and notifications. init fixes the cache file locations and lists
 * the bundled assets. It then starts a delayed background check that reads a CDN reply and, when
 * the json url has changed, downloads and unpacks a content zip and fetches missing images. Only
 * when few downloads fail does the check promote the staged json to the offline json and reload
 * OfflineContentCache. Most public loaders return early or give null until init has finished. They
 * build their lists on background threads, from the cache or by rereading the offline json, and
 * deliver the results through ResultCallback on the main thread.
 */
package app.core;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.offline.OfflineData;
import com.minovex.sandbox.model.common.offline.OfflineData_AbGroup;
import com.minovex.sandbox.model.common.offline.OfflineData_Category;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.model.daily.DailyMonthData;
import com.minovex.sandbox.model.square.SquareData;
import com.minovex.sandbox.ui.scene.data.SceneJsonElement;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;
import com.minovex.sandbox.utils.anal.ContentDownloadAnalytics;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.gallery.PixelColoringRenderer;
import app.bonus2.ListItem;
import app.constants.StringConstants;
import app.graphics.EglConfigChooser;
import app.support.AppUtils;
import dates.DateUtils2;
import threads.ThreadPools;
import net.HttpUtils;
import storage.CacheDirUtils;
import storage.IoUtils;
import storage.ZipUtils;
import trace.TraceLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class OfflineManager {

    /**
     * Created on first use in getInstance and never replaced afterwards.
     */
    private static OfflineManager instance;
    /**
     * True from the start of init's setup until finishInit runs, so a call arriving in the
     * meantime returns at once; loadCategoryList also checks it before calling init.
     */
    private boolean isIniting; // 是否正在初始化中
    /**
     * Set by finishInit and never cleared; loadCategory, subscribeDaily, buildDailyObservable,
     * fetchNotificationImage, createCategoryObservable and recheckServer all refuse to work while
     * it is false.
     */
    private final AtomicBoolean isInitFinished = new AtomicBoolean(false); // 是否完成初始化 或失败结束
    /**
     * Lets only one server check run at a time; checkServer takes it with compareAndSet, and the
     * observer clears it in both onNext and onError.
     */
    private final AtomicBoolean isCheckingServer = new AtomicBoolean(false); // 是否正在 检查服务器文件更新 过程中
    /**
     * Wall-clock time at which the last server check ended, whether it succeeded or failed;
     * recheckServer uses it for a 5 second cool-down, and zero means no check has ended yet.
     */
    private long lastCheckTime = 0; // 上一次 检查服务器的时间

    // 本地保存的 json 文件
    private File offlineJsonFile;
    // 在线文件
    private File onlineZipFile;
    /**
     * Staged json in the unpacked online folder. It is copied over offlineJsonFile and deleted
     * only after a round with few download errors, so a file left over from a failed round is
     * processed again on the next check.
     */
    private File onlineJsonFile;
    // 上一次访问的 json url
    private String lastJsonUrl;

    /**
     * Names of the files in the bundled asset folder, listed by init; it stays null until init
     * runs, and isSandboxAsset does its lookups here.
     */
    private HashSet<String> sandboxAssetNames;

    /**
     * Reply of the /cdn endpoint, mapped by Gson from its img and json members; only jsonUrl is
     * used to drive the download.
     */
    static class CdnResponse {
        @SerializedName("img")
        String imgUrl;
        @SerializedName("json")
        String jsonUrl;
    }

    /**
     * Ids that the category builders turn into free local 3D items (PAINT_TYPE_3D_LOCAL) once
     * their group's start date is reached.
     */
    private static final List<String> aixinPackIds = new ArrayList<>();
    private static final List<String> emojiPackIds = new ArrayList<>();
    private static final List<String> jinbiPackIds = new ArrayList<>();
    /**
     * Each pair holds a start date string, parsed with DAY_PATTERN, and the ids released from that
     * date. List order decides the insertion order in buildNewCategory, where items from earlier
     * groups shift the positions of later ones.
     */
    private static final List<Pair<String, List<String>>> scheduledPackGroups = new LinkedList<>();

    static {
        aixinPackIds.add("asset_aixin");
        aixinPackIds.add("asset_yingtao");

        emojiPackIds.add("asset_biaoqing");
        emojiPackIds.add("asset_jidan");

        jinbiPackIds.add("asset_shengdan");
        jinbiPackIds.add("asset_jinbi");

        scheduledPackGroups.add(new Pair<>("20201217", aixinPackIds));
        scheduledPackGroups.add(new Pair<>("20201215", emojiPackIds));
        scheduledPackGroups.add(new Pair<>("20201213", jinbiPackIds));
    }

    private OfflineManager() {
    }

    // 日志输出已关闭
    public static void logError(String msg) {
    }

    // 日志输出已关闭
    public static void logInfo(String msg) {
    }

    /**
     * Creates the shared instance lazily, taking the class lock only when none exists yet and
     * checking again inside the lock.
     */
    public static OfflineManager getInstance() {
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化离线packs
     */
    public void init(Context context, @Deprecated InitCallback callback) {

        // Runs on the caller's thread. The callback, if given, is called from finishInit before
        // init returns, and it is always passed true.
        logInfo("开始初始化");
        // 正在初始化中
        if (isIniting) {
            logInfo("isIniting=true");
            logInfo("结束初始化");
            return;
        }

        // 已经完成初始化
        if (isInitFinished.get()) {
            logInfo("isInitFinished=true");
            logInfo("结束初始化");

            // 已经有了离线资源，直接执行callback
            finishInit(callback, true);

            return;
        }

        // Set before any file work, so a call that arrives before finishInit stops at the first
        // guard.
        isIniting = true;

        // The content.zip file only names the offline folder; the accepted json lives beside it as
        // content.json, and every builder that rereads from disk uses that file.
        File cacheDir = CacheDirUtils.getDir(App.application, "offline");
        File file = new File(cacheDir, "content.zip");
        offlineJsonFile = new File(file.getParentFile(), "content.json");

        // Url saved by the last check that reached onNext. fetchCdnAndDownload downloads the zip
        // only when the CDN reports a different url.
        lastJsonUrl = PreferenceUtils.getString2("key_online_last_jurl");
        sandboxAssetNames = new HashSet<>();
        // Staging folder: the downloaded zip is unpacked here, and content.json in this folder is
        // the file checked before it is promoted.
        File cacheDir2 = CacheDirUtils.getDir(App.application, "online");
        onlineZipFile = new File(cacheDir2, "json_content_online.zip");
        onlineJsonFile = new File(onlineZipFile.getParentFile(), "content.json");

        try {
            // A failed listing is only printed, which leaves the set empty, so every
            // isSandboxAsset lookup then returns false.
            String[] assetsname = context.getAssets().list("sandboxsvc");
            Collections.addAll(sandboxAssetNames, assetsname);

        } catch (IOException e) {
            e.printStackTrace();
        }

        finishInit(callback, true);
    }

    /**
     * Clears the running flag, marks init as done, notifies the callback and then asks for a
     * server check. checkServer ignores the request while a check is running, so repeated init
     * calls don't pile up checks.
     */
    private void finishInit(InitCallback callback, boolean isFinished) {
        logInfo("初始化结束: success = " + isFinished);
        isIniting = false;
        isInitFinished.set(true);

        if (callback != null) {
            logInfo("执行 callback");
            callback.onFinished(isFinished);
        }
        checkServer();
    }

    /**
     * Runs fetchCdnAndDownload on the io scheduler and records the outcome on the main thread,
     * where both the saved url and the flag are updated.
     */
    private void checkServer() {

        // 防止重复检查，即使手动我们已经控制，但从结果上防止重复方便一些
        if (!isCheckingServer.compareAndSet(false, true)) {

            logInfo("skip doCheckServer due to isCheckingServer=true");

            return;
        }

        isCheckingServer.set(true);
        logInfo("去服务器查看最新的文件");
        // The chain waits 5000 ms before doing any network work. With observeOn delayError set to
        // true, an error reaches onError only after any pending onNext.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .delay(5000L, TimeUnit.MILLISECONDS)
                .map(this::fetchCdnAndDownload)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new SimpleObserver<Object>() {

                    @Override
                    public void onError(Throwable e) {
                        // This path also covers a null url from fetchCdnAndDownload, because
                        // RxJava 2 map rejects null results. The saved url then stays unchanged,
                        // so the next check compares against the old one and downloads the zip
                        // again.
                        lastCheckTime = System.currentTimeMillis();
                        e.printStackTrace();
                        logInfo("去服务器查看最新的文件 失败!");
                        isCheckingServer.set(false);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The processed url is saved even when the round had too many failed
                        // images, so later checks skip the zip download and only reprocess the
                        // leftover staged json.
                        lastCheckTime = System.currentTimeMillis();
                        logInfo("保存last [json url] : " + o);
                        PreferenceUtils.putString2("key_online_last_jurl", o.toString());
                        lastJsonUrl = o.toString();
                        logInfo("去服务器查看最新的文件 结束");
                        isCheckingServer.set(false);
                    }
                });
    }


    /**
     * @return 返回最新的json url 或 null
     */
    private String fetchCdnAndDownload(String s) throws Exception {

        // Blocking call that runs on the io scheduler from checkServer, making the HTTP request,
        // the downloads, the unzip and the cache reload one after another.
        TraceLog.begin("OfflineManager doCheckServer");


        logInfo("请求cdn分发api");
        String res = HttpUtils.httpGet("/cdn", null);

        CdnResponse cdnResponse = null;
        if (res != null) {
            // A reply that doesn't parse is swallowed and treated like no reply at all, so no zip
            // is downloaded in this round.
            try {
                cdnResponse = JsonUtils.fromJson(res, CdnResponse.class);
            } catch (Exception ignored) {
            }
        }

        String latestJsonUrl = null;

        if (cdnResponse != null) {

            logInfo("请求cdn分发api成功");
            logInfo("[json url] : " + cdnResponse.jsonUrl);
            logInfo("[img url] : " + cdnResponse.imgUrl);
            latestJsonUrl = cdnResponse.jsonUrl;
        } else {

            logInfo("请求cdn分发api失败");
        }

        // True only when a fresh zip was unpacked in this round; it decides which analytics event
        // records the download duration.
        boolean isNewData = false;

        // Example: with saved url A, a CDN reply of B downloads and unpacks B. A reply of A or no
        // reply downloads nothing, but any staged json is still processed below.
        if (latestJsonUrl != null && !latestJsonUrl.equals(lastJsonUrl)) {
            logInfo("json url发生改变");
            logInfo("下载zip文件 开始");
            boolean success = HttpUtils.downloadToFile(cdnResponse.jsonUrl, onlineZipFile);

            logInfo("下载zip文件 结束 success=" + success);
            if (success) {
                logInfo("解压zip 开始");
                ZipUtils.unzip(onlineZipFile, onlineZipFile.getParentFile().getAbsolutePath());
                logInfo("解压zip 结束");
                isNewData = true;
            } else {
                // A failed download makes the method return null, which ends the check in onError.
                // The saved url is not replaced, so the same zip is tried again on the next check.
                latestJsonUrl = null;
            }
        } else {
            logInfo("json url未发生改变， 无新数据");
        }

        // Runs whether or not a zip came down in this round, so a staged file left by an earlier
        // failing round is retried here even though the url is unchanged.
        if (onlineJsonFile.exists()) {

            logInfo("json文件存在");
            long t1 = System.currentTimeMillis();

            logInfo("读取json文件");
            InputStream inputStream = new FileInputStream(onlineJsonFile);
            String text = IoUtils.readString(inputStream, "UTF-8");
            OfflineData data = JsonUtils.fromJson(text, OfflineData.class);
            List<ThemeJsonData> themeList = data.jigsaw_themes;
            logInfo("json文件解析成功");

            Map<String, PixelImage> imageDict = data.imageDict;

            // Without an image dictionary nothing is downloaded, themes are skipped, and the
            // staged json is neither promoted nor deleted.
            if (imageDict != null) {
                // Any failed scene or background image of a theme sets errorImagePack, and that
                // alone fails the round; failures of plain images and thumbnails only add to
                // errorCount.
                boolean errorImagePack = false;
                int errorCount = 0;
                Set<Map.Entry<String, PixelImage>> entrySet = imageDict.entrySet();
                int currentStep = 0;

                int totalCount = entrySet.size();
                for (Map.Entry<String, PixelImage> entry : entrySet) {
                    PixelImage image = entry.getValue();
                    boolean is3d = image.is3D();

                    boolean hasThumbnail = image.getThumbnail() != null;

                    // A file counts as present if it ships in the assets or already exists
                    // locally. Raw images are fetched only for non-3D entries, and thumbnails only
                    // when the entry has one.
                    boolean needDownloadRawImage = !is3d && !image.imageRawInAssets() && !image.getInitImageLocalStorageFile().exists();
                    boolean needDownloadThumb = hasThumbnail && !image.imageThumbnailInAssets() && !image.getThumbnailLocalStorageFile().exists();

                    if (needDownloadRawImage || needDownloadThumb) {
                        if (needDownloadRawImage) {

                            if (is3d) {
                                logInfo(currentStep + "/" + totalCount + ": 下载ply: " + image.getId());

                                String url = StringConstants.resourceBaseUrl + image.getRaw();


                                boolean downloadPly = HttpUtils.downloadToFile(url, image.getInitImageLocalStorageFile());

                                if (!downloadPly) {
                                    // 失败后重试一次
                                    downloadPly = HttpUtils.downloadToFile(url, image.getInitImageLocalStorageFile());
                                }

                                if (!downloadPly) {
                                    logError("下载ply失败: " + image.getId());
                                    errorCount++;
                                    logError("url=" + url);
                                }
                            } else {
                                logInfo(currentStep + "/" + totalCount + ": 下载raw: " + image.getId());
                                // Each fetch is tried twice, and only a second failure adds one to
                                // errorCount.
                                boolean downloadRaw = downloadRawImage(image);

                                if (!downloadRaw) {
                                    downloadRaw = downloadRawImage(image);
                                }

                                if (!downloadRaw) {
                                    logInfo("下载raw失败: " + image.getId());
                                    errorCount++;
                                    logError("url=" + image.getFixedRawUrl());
                                }
                            }
                        }

                        if (needDownloadThumb) {
                            logInfo(currentStep + "/" + totalCount + ": 下载thumb: " + image.getId());
                            // Thumbnails are written straight to their local storage file by
                            // HttpUtils, also with one retry.
                            boolean downloadThumb = HttpUtils.downloadToFile(image.getFixedThumbnailUrl(), image.getThumbnailLocalStorageFile());

                            if (!downloadThumb) {
                                downloadThumb = HttpUtils.downloadToFile(image.getFixedThumbnailUrl(), image.getThumbnailLocalStorageFile());
                            }

                            if (!downloadThumb) {
                                logError("下载thumbnail失败: " + image.getId());
                                errorCount++;
                                logError("url=" + image.getFixedThumbnailUrl());
                            }
                        }
                    } else {
                        logInfo(currentStep + "/" + totalCount + ": 图片已存在: " + image.getId());
                        currentStep++;
                    }
                }

                // Themes are only handled inside the image dictionary check, so a json without
                // imageDict never downloads theme images.
                if (data.jigsaw_themes != null) {
                    for (ThemeJsonData themeJsonData : data.jigsaw_themes) {
                        logInfo("开始下载theme图片包 themeId=" + themeJsonData.id);


                        if (themeJsonData.scene.elements != null) {
                            SceneJsonElement[] elements = themeJsonData.scene.elements;
                            int total = elements.length;
                            int step = 0;

                            for (SceneJsonElement element : elements) {

                                // createForScene builds an image entry for one scene element under
                                // the theme id. Missing entries are fetched through
                                // downloadSceneImage, which bypasses Glide's caches.
                                PixelImage pixelImage = PixelImage.createForScene(themeJsonData.id, element);

                                if (!pixelImage.imageRawInAssets() && !pixelImage.getInitImageLocalStorageFile().exists()) {

                                    logInfo(step + "/" + total + ": 下载图片: " + pixelImage.getId());

                                    boolean downloadRaw = downloadSceneImage(pixelImage);

                                    if (!downloadRaw) {
                                        downloadRaw = downloadSceneImage(pixelImage);
                                    }

                                    if (!downloadRaw) {
                                        errorImagePack = true;
                                        errorCount++;
                                        logInfo("下载图片失败: " + pixelImage.getId());
                                    }

                                } else {
                                    logInfo(step + "/" + total + ": 图片已存在: " + pixelImage.getId());
                                }
                                step++;
                            }
                        }

                        if (themeJsonData.scene.background != null && themeJsonData.scene.background.length >= 1) {
                            logInfo("下载背景图片");

                            // Only the first background element is used; an empty or missing array
                            // skips the background.
                            SceneJsonElement bg = themeJsonData.scene.background[0];
                            String url = bg.rawUrl;


                            // The url minus its first 11 characters is looked up among the bundled
                            // asset names, while the download itself uses the full url prefixed
                            // with resourceBaseUrl.
                            String path = url.substring(11);

                            File file = themeJsonData.getBgStorageFile();

                            if (isSandboxAsset(path) || file.exists()) {
                                logInfo("背景图片已存在");
                            } else {

                                if (HttpUtils.downloadToFile(StringConstants.resourceBaseUrl + url, file)) {
                                    logInfo("下载背景图片成功");
                                } else {
                                    // A second attempt is made; only its failure counts as an
                                    // error and marks the theme images as failed.
                                    boolean success = HttpUtils.downloadToFile(StringConstants.resourceBaseUrl + url, file);
                                    logInfo("下载背景图片失败");
                                    if (!success) {
                                        errorCount++;
                                        errorImagePack = true;
                                    }
                                }
                            }
                        }

                        logInfo("下载theme图片包结束 themeId=" + themeJsonData.id);
                    }
                }
                logInfo("下载结束 errorCount = " + errorCount);

                // Example: 10 failed thumbnails with every theme image present still promote the
                // json, but 11 do not. A failed round logs -1 as the duration and keeps the staged
                // json for the next check.
                if (errorCount > 10 || errorImagePack) {
                    logInfo("下载耗时: " + (System.currentTimeMillis() - t1));
                    if (isNewData) {
                        ContentDownloadAnalytics.logFirstDownload(-1);
                    } else {
                        ContentDownloadAnalytics.logOtherDownload(-1);
                    }
                } else {
                    logInfo("下载成功， 将json保存到本地json");
                    // Copies the staged json over the offline json and then deletes the staged
                    // copy, so later checks with an unchanged url find nothing to reprocess.
                    InputStream inputStream1 = new FileInputStream(onlineJsonFile);
                    FileOutputStream outputStream = new FileOutputStream(offlineJsonFile);
                    IoUtils.copy(inputStream1, outputStream);
                    onlineJsonFile.delete();
                    long duration = System.currentTimeMillis() - t1;
                    logInfo("下载耗时: " + duration);
                    if (isNewData) {
                        ContentDownloadAnalytics.logFirstDownload(duration);
                    } else {
                        ContentDownloadAnalytics.logOtherDownload(duration);
                    }
                    // The cache reload and awaitLoad run in sequence on this io thread before the
                    // category refresh is requested, so the refresh reads the new offline data.
                    OfflineContentCache.getInstance().loadOfflineData();

                    OfflineContentCache.getInstance().awaitLoad();


                    // If a refresh is already running, it is left alone instead of starting a
                    // second one.
                    if (!CategoryRepository.getInstance().isLoading()) {

                        logInfo("加载数据，准备刷新");

                        CategoryRepository.getInstance().loadCategory(latestJsonUrl);

                    } else {

                        logInfo("刷新数据正在准备中 ！");
                    }
                }
            }
        }

        // Returns the same url when it didn't change, so onNext saves it again. Returns null when
        // the CDN reply or the zip download failed.
        return latestJsonUrl;
    }


    /**
     * Loads the image through Glide, keeping the fetched data in the disk cache and running
     * PixelColoringRenderer at original size. get() blocks until the load finishes, so the call
     * must stay off the main thread. Any exception, including a failed load, gives false.
     */
    private boolean downloadRawImage(PixelImage image) {
        try {
            Glide.with(App.application)
                    .load(image.getFixedRawUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new PixelColoringRenderer(App.application, image, -1))
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
            return true;
        } catch (Exception ignore) {

        }
        return false;
    }


    /**
     * Works like downloadRawImage but skips Glide's disk and memory caches, so each call makes a
     * fresh request.
     */
    private boolean downloadSceneImage(PixelImage image) {
        try {
            Glide.with(App.application)
                    .load(image.getFixedRawUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new PixelColoringRenderer(App.application, image, -1))
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
            return true;
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Picks one image for a notification from the offline json on disk, using today's entries in
     * the current A/B group's date and day schedules.
     */
    private PixelImage getNotificationPixelImage(String s) throws Exception {

        TraceLog.begin("getNotificationPixelImage");

        long instalTime = AppUtils.getInstallTimeMillis(App.application);
        int day = AppUtils.daysSinceAppInstall(App.application);

        File file = offlineJsonFile;
        InputStream inputStream = new FileInputStream(file);
        String text = IoUtils.readString(inputStream, "UTF-8");
        OfflineData data = null;
        data = JsonUtils.fromJson(text, OfflineData.class);

        Map<String, PixelImage> imageDict = data.imageDict;

        String testgroup = BitColorABTestManager.getInstance().getNewUserTest();

        // A test group with no entry falls back to the default group.
        OfflineData_AbGroup abGroup = data.ABTest.get(testgroup);

        if (abGroup == null) {
            abGroup = data.ABTest.get("default");
        }

        Map<String, List<String>> dateGroup = abGroup.date;
        Map<String, List<String>> dayGroup = abGroup.day;
        DateFormat dateFormat = new SimpleDateFormat(DateUtils2.DAY_PATTERN, Locale.US);
        // Today is the install instant plus whole days: on day 1 it is the install time itself,
        // and on day 3 it is 2 × 86400000 ms later. The day schedule is keyed by the day number
        // written as a string.
        String dateKey = dateFormat.format(new Date(instalTime + 86400000L * (day - 1)));
        String dayKey = day + "";

        List<String> dateList = dateGroup.get(dateKey);
        List<String> dayList = dayGroup.get(dayKey);

        String id = null;

        if (dateList != null && dateList.size() > 0) {
            id = dateList.get(0);
        }

        // When both schedules have an entry, the day-schedule entry wins; only the first id of
        // each list is considered.
        if (dayList != null && dayList.size() > 0) {
            id = dayList.get(0);
        }


        PixelImage pixelImage = null;
        // Serializing the entry and parsing it back builds a separate PixelImage, so marking it
        // new leaves the dictionary's own object unchanged.
        String str = JsonUtils.toJson(imageDict.get(id));

        if (str != null) {
            pixelImage = JsonUtils.fromJson(str, PixelImage.class);
            if (pixelImage != null) {
                pixelImage.setNew(true);
            }
        }

        return pixelImage;
    }

    /**
     * Starts a server check unless init hasn't finished, a check is already running, or the last
     * check ended less than 5 seconds ago.
     */
    public void recheckServer() {

        logInfo("recheckServer");

        if (!isInitFinished.get()) {
            logInfo("skip recheckServer isInitFinished=false");
            return;
        }

        if (isCheckingServer.get()) {
            logInfo("skip recheckServer isCheckingServer=true");
            return;
        }

        long now = System.currentTimeMillis();
        // Example: with the last check ending at t, a call at t + 3000 ms is skipped and a call at
        // t + 6000 ms goes ahead. A difference of zero or less, such as after the clock moved
        // back, does not block the check.
        if (now - lastCheckTime < 5000 && now - lastCheckTime > 0) {
            logInfo("skip recheckServer not cd");
            return;
        }

        checkServer();

    }


    /**
     * Builds the new-items list: image and pack releases due by today, newest first; local 3D
     * items spread through it when the test enables them; and any theme whose show window contains
     * today placed at the top.
     */
    private static PixelCategory buildNewCategory(OfflineData data, PixelCategory category, String s) throws Exception {

        // Null means the cached offline data; createCategoryObservable passes on its own data
        // argument, which may be null.
        if (data == null) {
            data = OfflineContentCache.getInstance().getOfflineData(true);
        }

        Map<String, PixelImage> imageDict = data.imageDict;

        // Packs come from LocalPackDataManager and not from data, so a scheduled pack id without
        // an entry there is dropped.
        Map<String, PixelPack> packsMap = LocalPackDataManager.getInstance().getData();

        List pixelImageTotalList = new ArrayList<>();

        int installDay = AppUtils.daysSinceAppInstall(App.application);
        long instalTimeMillis = AppUtils.getInstallTimeMillis(App.application);

        String abGroup = BitColorABTestManager.getInstance().getNewUserTest();

        // Ids released on exactly today's time, which are marked new further down.
        Set<String> todayAddList = new HashSet<>();
        Set<String> todayAddPackList = new HashSet<>();

        OfflineData_AbGroup abData = data.ABTest.get(abGroup);

        if (abData == null) {
            abData = data.ABTest.get("default");
        }

        Map<String, List<String>> dateGroup = abData.date;
        Map<String, List<String>> dayGroup = abData.day;
        Map<String, List<String>> packDateGroup = abData.packDate;

        DateFormat dateFormat = new SimpleDateFormat(DateUtils2.DAY_PATTERN, Locale.US);

        DateFormat dateFormat2 = new SimpleDateFormat(DateUtils2.DAY_PATTERN_ALT, Locale.US);

        // Same install-plus-whole-days notion of today as the other builders; a schedule time
        // equal to it counts as released today.
        long todayStartMillis = instalTimeMillis + (installDay - 1) * 86400000L;

        List<SortEntry> sortEntryList = new ArrayList<>();

        // Date-keyed images that are due become type 0 entries with priority 1; dates after today
        // are left out.
        for (Map.Entry<String, List<String>> entry : dateGroup.entrySet()) {
            long millis = dateFormat.parse(entry.getKey()).getTime();

            if (millis <= todayStartMillis) {
                for (String id : entry.getValue()) {
                    sortEntryList.add(new SortEntry(0, id, millis, 1));
                }

                if (millis == todayStartMillis) {
                    todayAddList.addAll(entry.getValue());
                }
            }
        }

        for (Map.Entry<String, List<String>> entry : dayGroup.entrySet()) {

            // Day keys become times the same way today does: key 1 is the install instant and key
            // 5 is four days later, so they sort together with dated entries.
            long millis = instalTimeMillis + (Integer.parseInt(entry.getKey()) - 1) * 86400000L;

            if (millis <= todayStartMillis) {
                for (String id : entry.getValue()) {
                    sortEntryList.add(new SortEntry(0, id, millis, 0));
                }

                if (millis == todayStartMillis) {
                    todayAddList.addAll(entry.getValue());
                }
            }

        }

        // Pack releases are read only when both the schedule and the local pack map exist, which
        // also keeps the packsMap lookup below from running on a null map.
        if (packDateGroup != null && packsMap != null) {
            for (Map.Entry<String, List<String>> entry : packDateGroup.entrySet()) {
                long millis = dateFormat.parse(entry.getKey()).getTime();

                if (millis <= todayStartMillis) {

                    for (String id : entry.getValue()) {
                        sortEntryList.add(new SortEntry(1, id, millis, 1));
                    }

                    if (millis == todayStartMillis) {
                        todayAddPackList.addAll(entry.getValue());
                    }
                }
            }

        }

        // Sorts newest first. On equal times, packs come before images, and day-keyed images
        // before date-keyed ones. Collections.sort is stable, so any remaining ties keep their
        // insertion order.
        Collections.sort(sortEntryList, new SortEntryComparator());

        for (SortEntry sortEntry : sortEntryList) {

            if (sortEntry.type == 0) {

                // Ids missing from the dictionary are skipped. Found images are the dictionary's
                // own objects, so the flags set here stay on them.
                PixelImage image = imageDict.get(sortEntry.key);

                if (image != null) {

                    // Only day-keyed images get markToInstallImage.
                    if (sortEntry.priority == 0) {
                        image.markToInstallImage();
                    }

                    if (todayAddList.contains(sortEntry.key)) {
                        image.setNew(true);
                    }

                    pixelImageTotalList.add(image);

                }

            } else {

                PixelPack pack = packsMap.get(sortEntry.key);


                if (pack != null) {

                    if (todayAddPackList.contains(sortEntry.key)) {
                        pack.isNew = true;
                    }

                    pixelImageTotalList.add(pack);
                }

            }

        }

        // When enabled, each scheduled group that is due is inserted at index 2 plus 8 slots for
        // every day since its start, shifted by the items already inserted and capped at the end
        // of the list.
        if (BitColorABTestManager.getInstance().local3d()) {

            int index = 2;

            int totalCount = pixelImageTotalList.size();

            int addCount = 0;

            for (Pair<String, List<String>> scheduledPacks : scheduledPackGroups) {
                long startTime = dateFormat.parse(scheduledPacks.first).getTime();

                if (startTime > todayStartMillis) {
                    continue;
                }
                // Example: a group that started 3 days ago, with nothing inserted before it and a
                // list of 20, gets 2 + 3 × 8 + 0 = 26, capped to 20, so its two ids land at 20 and
                // 21. A group starting today goes to 2 and 3.
                int position = index + (int) ((todayStartMillis - startTime) / 86400000L) * 8 + addCount;

                for (String id : scheduledPacks.second) {

                    PixelImage pixelImage = new PixelImage();
                    pixelImage.setId(id);
                    pixelImage.setFree(true);
                    pixelImage.setPaintType(PixelImage.PAINT_TYPE_3D_LOCAL);
                    pixelImage.setStructureType("THREE_DIMENSIONAL");

                    if (startTime == todayStartMillis) {
                        pixelImage.setNew(true);
                    }

                    // totalCount and position grow with each insert, so the next id of the group
                    // goes directly after this one.
                    pixelImageTotalList.add(Math.min(totalCount, position), pixelImage);

                    totalCount++;
                    position++;

                    addCount++;
                }

            }

        }

        // The app's language string chooses the theme names; Chinese with a Taiwan country code
        // falls back to English.
        String lang = App.application.getString(sandbox.pixel.number.coloring.book.page.art.free.R.string.bitcolor_language);

        if (lang.equals("zh") && Locale.getDefault().getCountry().toLowerCase().equals("tw")) {
            lang = "en";
        }

        ThemeJsonData newestTheme = null;

        List<ThemeJsonData> themeList = data.jigsaw_themes;

        if (themeList != null && !themeList.isEmpty()) {
            for (ThemeJsonData jsonData : themeList) {

                // Only themes with a visible showInNew window are candidates, and the first one
                // whose inclusive window contains today is used.
                if (jsonData.show != null && jsonData.show.showInNew != null && jsonData.show.showInNew.visible) {

                    long startMillis;
                    long endMillis;
                    // Start and end are parsed with DAY_PATTERN and then retried with
                    // DAY_PATTERN_ALT. If that also throws, the exception ends the observable in
                    // onError.
                    try {
                        startMillis = dateFormat.parse(jsonData.show.showInNew.start).getTime();
                        endMillis = dateFormat.parse(jsonData.show.showInNew.end).getTime();
                    } catch (Exception ignore) {
                        startMillis = dateFormat2.parse(jsonData.show.showInNew.start).getTime();
                        endMillis = dateFormat2.parse(jsonData.show.showInNew.end).getTime();
                    }

                    if (todayStartMillis >= startMillis && todayStartMillis <= endMillis) {
                        newestTheme = jsonData;
                        newestTheme.generateName(lang);
                        newestTheme.generateProgress();
                        break;
                    }

                }
            }
        }

        if (newestTheme != null) {
            pixelImageTotalList.add(0, newestTheme);
        }

        // Drops 3D images on devices that fail EglConfigChooser's check; themes and packs stay in
        // the list.
        filter3DImages(pixelImageTotalList);

        category.setPixelPagesList(pixelImageTotalList);

        return category;
    }

    /**
     * Lists the packs released by today from the A/B group's pack schedule, newest release date
     * first, rereading the offline json on each call.
     */
    private PixelCategory buildPackCategory(PixelCategory category, String s) throws Exception {

        Map<String, PixelPack> pixelPackMap = LocalPackDataManager.getInstance().getData();

        OfflineData data = IoUtils.readJson(offlineJsonFile, OfflineData.class);


        String abGroup = BitColorABTestManager.getInstance().getNewUserTest();

        OfflineData_AbGroup abData = data.ABTest.get(abGroup);

        if (abData == null) {
            abData = data.ABTest.get("default");
        }

        Map<String, List<String>> packDate = abData.packDate;

        DateFormat dateFormat = new SimpleDateFormat(DateUtils2.DAY_PATTERN, Locale.US);

        Set<String> keySet = new TreeSet<>();
        // TreeSet keeps the date keys in string order, and the early break below relies on that
        // order matching date order.
        Set<String> temp = new TreeSet<>(packDate.keySet());

        long t1 = AppUtils.getInstallTimeMillis(App.application);
        int t2 = AppUtils.daysSinceAppInstall(App.application);

        List<String> packList = new LinkedList<>();

        long todayStartIndex = t1 + (t2 - 1) * 86400000L;

        Set<String> todayAddList = new HashSet<>();

        // Each due date's ids are inserted at the front, so later dates come first, and the loop
        // stops at the first future key. Example: keys A < B < C with C in the future give B's ids
        // followed by A's.
        for (String key : temp) {
            long time = dateFormat.parse(key).getTime();
            List<String> list = packDate.get(key);
            if (time <= todayStartIndex) {
                packList.addAll(0, list);
                if (time == todayStartIndex) {
                    todayAddList.addAll(list);
                }
            } else {
                keySet.add(key);
                break;
            }
        }

        List<PixelPack> resultList = new ArrayList<>();

        for (String id : packList) {
            PixelPack pack = pixelPackMap.get(id);

            if (pack == null) {
                continue;
            }

            // isNew is reset as well as set, so a pack stops being new once its release day has
            // passed.
            pack.isNew = todayAddList.contains(id) ? true : false;

            resultList.add(pack);
        }

        category.setPixelPagesList(resultList);


        return category;
    }

    /**
     * Orders by getDay descending, so the larger day comes first; equal days tie.
     */
    private static int compareByDay(PixelImage pixelImage, PixelImage t1) {
        if (pixelImage.getDay() == t1.getDay()) {
            return 0;
        }

        return pixelImage.getDay() < t1.getDay() ? 1 : -1;
    }

    /**
     * Maps the category's id list to images in the cached dictionary, skipping unknown ids, and
     * appends due local 3D items when the test enables them.
     */
    private static PixelCategory build3dCategory(PixelCategory category, String s) throws Exception {
        List<PixelImage> result = new ArrayList<>();

        // On devices that fail the 3D check the category gets an empty list, and no data is read.
        if (!EglConfigChooser.isCompatibleDevice()) {
            category.setPixelPagesList(result);
            return category;
        }

        Map<String, PixelImage> imageDict = OfflineContentCache.getInstance().getOfflineData(true).imageDict;

        List<String> idList = category.getImageIDList();

        for (String id : idList) {
            PixelImage pixelImage = imageDict.get(id);
            if (pixelImage == null) {
                continue;
            }
            result.add(pixelImage);
        }

        if (BitColorABTestManager.getInstance().local3d()) {

            List<PixelImage> scheduledPacks = new ArrayList<>();

            DateFormat dateFormat = new SimpleDateFormat(DateUtils2.DAY_PATTERN, Locale.US);
            int day = AppUtils.daysSinceAppInstall(App.application);

            long instalTimeMillis = AppUtils.getInstallTimeMillis(App.application);
            long currentDate = instalTimeMillis + (day - 1) * 86400000L;

            for (Pair<String, List<String>> scheduledPack : scheduledPackGroups) {
                long startTime = dateFormat.parse(scheduledPack.first).getTime();

                if (startTime > currentDate) {
                    continue;
                }

                for (String id : scheduledPack.second) {

                    PixelImage pixelImage = new PixelImage();
                    pixelImage.setId(id);
                    pixelImage.setFree(true);
                    pixelImage.setPaintType(PixelImage.PAINT_TYPE_3D_LOCAL);
                    pixelImage.setStructureType("THREE_DIMENSIONAL");
                    // Here day holds the group's start time in milliseconds; it is used only to
                    // sort the appended items newest first.
                    pixelImage.setDay(startTime);

                    if (startTime == currentDate) {
                        pixelImage.setNew(true);
                    }
                    scheduledPacks.add(pixelImage);
                }

            }
            Collections.sort(scheduledPacks, (pixelImage, t1) -> compareByDay(pixelImage, t1));

            result.addAll(result.size(), scheduledPacks);

        }

        category.setPixelPagesList(result);


        return category;

    }

    /**
     * Lists the themes flagged for the theme view and published by today, each given a localized
     * name and progress, rereading the offline json on each call.
     */
    private PixelCategory buildThemeCategory(PixelCategory category, String s) throws Exception {

        String lang = App.application.getString(sandbox.pixel.number.coloring.book.page.art.free.R.string.bitcolor_language);

        if (lang.equals("zh") && Locale.getDefault().getCountry().toLowerCase().equals("tw")) {
            lang = "en";
        }

        DateFormat dateFormat = new SimpleDateFormat(DateUtils2.DAY_PATTERN, Locale.US);

        int t1 = AppUtils.daysSinceAppInstall(App.application);
        long t2 = AppUtils.getInstallTimeMillis(App.application);
        long todayStartMillis = t2 + (t1 - 1) * 86400000L;

        OfflineData data = IoUtils.readJson(offlineJsonFile, OfflineData.class);

        List<ThemeJsonData> themeList = data.jigsaw_themes;

        if (themeList == null) {
            category.setPixelPagesList(new ArrayList<>());
        } else {

            // Themes are removed in place through the iterator: those without show data, those not
            // flagged as theme, and those with a pubTime after today.
            Iterator<ThemeJsonData> iterator = themeList.iterator();
            while (iterator.hasNext()) {
                ThemeJsonData jsonData = iterator.next();
                if (jsonData.show == null) {
                    iterator.remove();
                    continue;
                }

                if (!jsonData.show.theme) {
                    iterator.remove();
                    continue;
                }

                // A pubTime that doesn't parse throws and ends the observable in onError.
                long pubTime = dateFormat.parse(jsonData.pubTime).getTime();

                if (todayStartMillis < pubTime) {
                    iterator.remove();
                    continue;
                }

                jsonData.generateName(lang);

                jsonData.generateProgress();

            }

            category.setPixelPagesList(themeList);
        }

        return category;
    }

    /**
     * Maps the category's id list to images from the offline json on disk, keeping the list order
     * and skipping unknown ids, then drops 3D images on devices that can't show them.
     */
    private PixelCategory buildImageCategory(PixelCategory category, String s) throws Exception {

        Map<String, PixelImage> imageDict = IoUtils.readJson(offlineJsonFile, OfflineData.class).imageDict;

        List<PixelImage> result = new ArrayList<>();

        List<String> idList = category.getImageIDList();

        for (String id : idList) {

            PixelImage pixelImage = imageDict.get(id);

            if (pixelImage == null) {
                continue;
            }

            result.add(pixelImage);
        }

        filter3DImages(result);

        category.setPixelPagesList(result);
        return category;
    }

    /**
     * If the cache already holds SquareData, the callback gets it at once on the caller's thread.
     * Otherwise the category list, and the pack state when isSquare is set, is built on the
     * background executor and posted to the main thread.
     */
    public void loadCategoryList(ResultCallback callback, boolean isSquare) {


        SquareData squareData = OfflineContentCache.getInstance().getSquareData();

        if (squareData != null) {
            if (callback != null) {
                callback.onResult(squareData);
            }
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                TraceLog.begin("getCategoryListFromLocal");

                // Raises this worker thread one step above the default Android priority.
                android.os.Process.setThreadPriority(-1);

                // Runs init here when nothing else has started it, so the file locations and asset
                // names are set before any data is read.
                if (!isInitFinished.get() && !isIniting) {
                    init(App.application, null);
                }

                OfflineData data = OfflineContentCache.getInstance().getOfflineData(true);

                // When the cache has no data yet, it is asked to load and then queried again.
                if (data == null) {
                    OfflineContentCache.getInstance().loadOfflineData();
                    data = OfflineContentCache.getInstance().getOfflineData(true);
                }

                // This list takes its language from the default Locale, while the category
                // builders use the app's language string.
                String lang = Locale.getDefault().getLanguage().toLowerCase();
                if (lang.equals("zh") && Locale.getDefault().getCountry().toLowerCase().equals("tw")) {
                    lang = "en";
                }

                List<OfflineData_Category> originalCateList = data.getVersionFilteredCateList();

                List<PixelCategory> categoryList = new ArrayList<>();

                boolean is3DAvailable = EglConfigChooser.isCompatibleDevice();

                for (OfflineData_Category category : originalCateList) {
                    Map<String, String> nameMap = category.name;

                    // A category with no name in the current language uses its English name.
                    String currentLangName = nameMap.get(lang);
                    String defaultLangName = nameMap.get("en");
                    currentLangName = currentLangName == null ? defaultLangName : currentLangName;


                    PixelCategory pixelCategory = PixelCategory.fromOffline(category, currentLangName, defaultLangName);

                    // 3D categories are left out on devices that fail the 3D check.
                    if (!is3DAvailable && pixelCategory.is3D()) {
                        continue;
                    }

                    categoryList.add(pixelCategory);

                }

                Map<String, PixelPack> packDict = data.packDict;

                Map<String, String> imageToPackMap = new HashMap<>();

                // Pack state is rebuilt only for the square view, and only when the data contains
                // packs.
                if (isSquare && packDict != null) {

                    LocalPackDataManager packManager = LocalPackDataManager.getInstance();

                    Map<String, PixelImage> imageDict = data.imageDict;

                    Set<String> fullFillIdList = LocalPixelDataManager.getInstance().getData().getFullFillIdList();

                    Set<String> finishedPackList = new HashSet<>();

                    Set<PixelPack> localPackPath = new HashSet<>();

                    Set<String> oneDayDateList = new HashSet<>();

                    // Ids of the user's items painted as packs; any pack that contains one of them
                    // is collected as a recent pack.
                    for (PixelImage pixelImage : LocalPixelDataManager.getInstance().getData().getMeList()) {
                        if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
                            oneDayDateList.add(pixelImage.getId());
                        }
                    }

                    Set<String> unlockIdList = new HashSet<>(LocalPixelDataManager.getInstance().getData().getUnlockIdList());

                    for (Map.Entry<String, PixelPack> pixelPackEntry : packDict.entrySet()) {
                        String packId = pixelPackEntry.getKey();
                        PixelPack pixelPack = pixelPackEntry.getValue();
                        List<PixelPack.Image> inlevelPackImageList = pixelPack.imageList;

                        int inlevelPackImageListSize = inlevelPackImageList.size();

                        List<PixelLevelInfo> levelInfoList = new ArrayList<>(inlevelPackImageListSize);

                        // Each pack image becomes a level entry holding the dictionary image, its
                        // index in the pack, its unlock and fully-filled flags and its required
                        // count. The image-to-pack map records the owning pack, and the last pack
                        // seen wins for ids shared by several packs.
                        for (int i = 0; i < inlevelPackImageListSize; i++) {
                            PixelPack.Image packImage = inlevelPackImageList.get(i);

                            PixelLevelInfo levelInfo = new PixelLevelInfo();
                            levelInfo.pixelImage = imageDict.get(packImage.id);

                            levelInfo.pixelImage.setPositionInGroup(i);

                            if (unlockIdList.contains(packImage.id)) {
                                levelInfo.pixelImage.setUnlock(true);
                            }

                            levelInfo.requiredCount = packImage.requiredNumber;
                            levelInfo.pixelImage.setFullFill(fullFillIdList.contains(packImage.id));

                            levelInfoList.add(levelInfo);
                            imageToPackMap.put(packImage.id, packId);

                            if (oneDayDateList.contains(packImage.id)) {
                                localPackPath.add(pixelPack);
                            }
                        }

                        pixelPack.levelInfoList = levelInfoList;

                        // Runs only after levelInfoList is fully assigned, so the state is
                        // computed from all levels of the pack.
                        pixelPack.calculateLevelState();

                        pixelPack.generateName(lang);

                        long lastModifyTime = packManager.getPackLastModify(packId);
                        pixelPack.lastModify = lastModifyTime;

                        if (pixelPack.isComplete) {
                            finishedPackList.add(packId);
                        }

                    }

                    ArrayList<PixelPack> localPackPathList = new ArrayList<>(localPackPath);

                    // Recent packs are ordered by last modification time, newest first.
                    Collections.sort(localPackPathList, new Comparator<PixelPack>() {
                        @Override
                        public int compare(PixelPack pixelPack, PixelPack t1) {

                            return -Long.compare(pixelPack.lastModify, t1.lastModify);
                        }
                    });

                    // Hands the pack dictionary, the image-to-pack map and the recent and finished
                    // pack lists to LocalPackDataManager in a single call.
                    packManager.setData(packDict, imageToPackMap, localPackPathList, finishedPackList);
                }

                SquareData squareData = new SquareData(categoryList);

                // The result is posted to the main thread; a null callback is skipped there.
                App.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(squareData);
                        }
                    }
                });

            }
        };
        ThreadPools.backgroundExecutor.submit(task);


    }

    /**
     * Returns without calling the callback when init hasn't finished. Otherwise it builds the
     * daily data on io and delivers it, or onError, on the main thread.
     */
    public void subscribeDaily(ResultCallback callback) {

        if (!isInitFinished.get()) {
            return;
        }

        buildDailyObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        if (callback != null) {
                            callback.onResult(o);
                        }
                    }
                });
    }

    /**
     * Returns null before init finishes, so callers must check the result. The mapping runs only
     * when subscribed, on the subscriber's scheduler.
     */
    public Observable<Object> buildDailyObservable() {
        if (!isInitFinished.get()) {
            return null;
        }

        return Observable.just("")
                .map(new Function<String, Object>() {

                    // Marks the dictionary's own image as daily and stores its date in seconds; an
                    // unknown id gives null.
                    private PixelImage toDailyImage(Map<String, PixelImage> imageDict, String id, long millis) {
                        PixelImage image = imageDict.get(id);
                        if (image == null) {
                            return null;
                        }

                        image.setDaily(true);
                        image.setDay(millis / 1000);
                        return image;
                    }

                    @Override
                    public Object apply(String s) throws Exception {

                        OfflineData data = OfflineContentCache.getInstance().getOfflineData(true);
                        Map<String, PixelImage> imageDict = data.imageDict;

                        SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils2.DAY_PATTERN, Locale.US);

                        DailyData dailyData = new DailyData();
                        Map<String, String> daily = data.daily;

                        Map<String, List<PixelImage>> map = new LinkedHashMap<>();

                        // Unlike the category builders, today here is the real calendar day rather
                        // than a day counted from install.
                        long todayStartMillis = AppUtils.startOfDay(System.currentTimeMillis());

                        // Dates after today are skipped. The rest are grouped by the first six
                        // characters of their key, and groups that sort before the fixed cut-off
                        // string are dropped.
                        for (Map.Entry<String, String> entry : daily.entrySet()) {

                            long millis = dateFormat.parse(entry.getKey()).getTime();

                            if (millis > todayStartMillis) continue;

                            String yearMonth = entry.getKey().substring(0, 6);

                            if (yearMonth.compareTo("202001") < 0) continue;

                            List<PixelImage> value = map.get(yearMonth);
                            if (value == null) {
                                value = new ArrayList<>();
                                map.put(yearMonth, value);
                            }

                            PixelImage image = toDailyImage(imageDict, entry.getValue(), millis);

                            if (image != null) value.add(image);
                        }

                        List<DailyMonthData> list = new ArrayList<>();

                        for (Map.Entry<String, List<PixelImage>> entry : map.entrySet()) {
                            DailyMonthData monthData = new DailyMonthData();
                            monthData.setData(entry.getValue());
                            monthData.setTotal(entry.getValue().size());
                            // The key is split into a four-character year and a two-character
                            // month and joined with an underscore; DailyMonthComparator parses
                            // this form back into numbers.
                            String firstPart = entry.getKey().substring(0, 4);
                            String lastPart = entry.getKey().substring(4, 6);

                            // 年月格式如 2021_1，月份去掉前导 0
                            if (lastPart.startsWith("0")) {
                                lastPart = lastPart.substring(1);
                            }

                            String yearMonth = firstPart + "_" + lastPart;
                            monthData.setYearMonth(yearMonth);
                            list.add(0, monthData);
                        }

                        dailyData.setContent(list);

                        // Orders the months newest first, whatever order the map produced.
                        Collections.sort(list, new DailyMonthComparator());

                        // Tomorrow's image is found by formatting tomorrow's start with the same
                        // pattern; no entry for that date gives null.
                        long tomorrowStart = todayStartMillis + 86400000L;

                        PixelImage image = toDailyImage(imageDict, daily.get(dateFormat.format(new Date(tomorrowStart))), tomorrowStart);
                        dailyData.setTomorrowPixelImage(image);

                        return dailyData;
                    }
                });
    }

    /**
     * Ignored before init finishes. A null image becomes an RxJava 2 error, and since only onNext
     * is overridden here, the callback is then not called.
     */
    public void fetchNotificationImage(ResultCallback callback) {

        if (!isInitFinished.get()) {
            return;
        }
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(this::getNotificationPixelImage)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new SimpleObserver<PixelImage>() {
                    @Override
                    public void onNext(PixelImage image) {
                        if (callback != null) {
                            callback.onResult(image);
                        }
                    }
                });
    }

    /**
     * Removes 3D PixelImages in place on devices that fail EglConfigChooser's check; it does
     * nothing on compatible devices or for a null list. The list must support removal through its
     * iterator.
     */
    private static void filter3DImages(List<? extends ListItem> itemList) {
        if (itemList == null) {
            return;
        }

        if (EglConfigChooser.isCompatibleDevice()) {
            return;
        }

        Iterator<? extends ListItem> it = itemList.iterator();
        while (it.hasNext()) {
            ListItem li = it.next();
            if (li instanceof PixelImage) {
                PixelImage pixelImage = (PixelImage) li;
                if (pixelImage.is3D()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * For a new-items category, reuses the category the cache has prepared, waits on a background
     * task while the cache is still loading, and otherwise builds the category like any other.
     */
    public void loadCategory(PixelCategory category, boolean isSquare, ResultCallback callback) {

        if (!isInitFinished.get()) {
            return;
        }

        if (category.isNew()) {
            PixelCategory newCategory = OfflineContentCache.getInstance().getCategory();

            // The pages are copied and the callback called at once on the caller's thread. With a
            // null callback nothing is copied, but the method still returns here.
            if (newCategory != null) {
                if (callback != null) {
                    category.setPixelPagesList(newCategory.getPixelPages());
                    callback.onResult(category);
                }
                return;
            }
            // OfflineCategoryTask waits for the load to finish, so it runs on the background
            // executor instead of this thread.
            if (OfflineContentCache.getInstance().isLoading()) {
                OfflineCategoryTask offlineCategoryTask = new OfflineCategoryTask(this, category, callback);
                ThreadPools.backgroundExecutor.submit(offlineCategoryTask);
                return;
            }
        }
        // Passing null data makes buildNewCategory read from the cache.
        Observable<PixelCategory> observable = createCategoryObservable(category, isSquare, null);

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new SimpleObserver<PixelCategory>() {
                    @Override
                    public void onNext(PixelCategory pixelCategory) {
                        if (callback != null) {
                            callback.onResult(pixelCategory);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Picks one builder by the first matching flag, checked in the order new, pack, 3D, theme,
     * with an image list as the fallback. The builder runs only when subscribed, and data is used
     * only for new categories.
     */
    public Observable<PixelCategory> createCategoryObservable(PixelCategory category, boolean isSquare, @Nullable OfflineData data) {

        if (!isInitFinished.get()) {
            return null;
        }
        if (category.isNew()) {
            return Observable.just("").map((s -> buildNewCategory(data, category, s)));
        } else if (category.isPack()) {
            return Observable.just("").map((s -> buildPackCategory(category, s)));
        } else if (category.is3D()) {
            return Observable.just("").map((s -> build3dCategory(category, s)));
        } else if (category.isTheme()) {
            return Observable.just("").map((s -> buildThemeCategory(category, s)));
        } else {
            return Observable.just("").map((s -> buildImageCategory(category, s)));
        }

    }

    /**
     * Relies on init having created the set; the path is matched exactly against the listed asset
     * file names.
     */
    public boolean isSandboxAsset(String rightAsset) {
        return sandboxAssetNames.contains(rightAsset);
    }

    public interface InitCallback {
        void onFinished(boolean success);
    }

    /**
     * onResult receives whatever the calling method built: SquareData, a PixelCategory, DailyData
     * or a PixelImage.
     */
    public interface ResultCallback {
        void onResult(Object data);

        void onError();
    }


    /**
     * Newer time first. On equal times a pack beats an image, so comparing an image with a pack
     * returns 1 and puts the image after it. Among images, day-keyed ones (priority 0) come before
     * date-keyed ones (priority 1).
     */
    static class SortEntryComparator implements Comparator<SortEntry> {
        @Override
        public int compare(SortEntry sortEntry, SortEntry t1) {
            if (sortEntry.time > t1.time) {
                return -1;
            } else if (sortEntry.time < t1.time) {
                return 1;
            } else {
                if (sortEntry.type == 1 && t1.type == 1) {
                    return 0;
                } else if (sortEntry.type == 0 && t1.type == 0) {
                    if (sortEntry.priority == 1 && t1.priority == 1) {
                        return 0;
                    } else if (sortEntry.priority == 1) {
                        return 1;
                    } else if (t1.priority == 1) {
                        return -1;
                    }

                    return 0;
                } else {

                    return sortEntry.type == 0 ? 1 : -1;
                }
            }
        }
    }

    /**
     * type 0 holds an image id and 1 a pack id; time is the release time in milliseconds; priority
     * 0 marks day-keyed images, and 1 marks date-keyed images and packs.
     */
    static class SortEntry {
        int type;
        String key;
        long time;
        int priority;

        SortEntry(int type, String key, long time, int priority) {
            this.type = type;
            this.key = key;
            this.time = time;
            this.priority = priority;
        }
    }


    /**
     * Parses the year_month form back into numbers and orders a later year first, then a later
     * month. Example: month 12 against month 3 in the same year gives 3 - 12 = -9, so month 12
     * comes first.
     */
    static class DailyMonthComparator implements Comparator<DailyMonthData> {
        @Override
        public int compare(DailyMonthData dailyMonthData, DailyMonthData t1) {

            String s1 = dailyMonthData.getYearMonth();
            String s2 = t1.getYearMonth();
            String[] key1Array = s1.split("_");
            String[] key2Array = s2.split("_");
            int key1Year = Integer.parseInt(key1Array[0]);
            int key1Month = Integer.parseInt(key1Array[1]);
            int key2Year = Integer.parseInt(key2Array[0]);
            int key2Month = Integer.parseInt(key2Array[1]);
            if (key1Year > key2Year) {
                return -1;
            } else if (key1Year < key2Year) {
                return 1;
            }
            return key2Month - key1Month;
        }
    }

}
