/*
 * Writes a bitmap into a cache-directory file whose name starts with "share_" and hands that file
 * to the system share sheet through a FileProvider content Uri. shareBitmap does the file write on
 * the RxJava io scheduler, then switches to the main scheduler to start the share and call the
 * callback. Each save first deletes earlier "share_" files in the same directory, so one call's
 * file can be removed by the next call. The callback receives true once a file was written and
 * shareFile was called, and false when no file could be written.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.schedule.MainScheduler;

import java.io.File;
import java.io.FileOutputStream;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 分享相关工具。包含保存临时分享图片、清理旧文件与发起系统分享。
 */
public class ImageSharer {
    /**
     * 将 Bitmap 保存到应用缓存目录，并返回对应的文件。
     *
     * @param context 用于定位缓存目录的上下文
     * @param bitmap 待保存的位图
     * @return 保存成功则返回文件对象，失败返回 null
     */
    public static File saveShareImage(Context context, Bitmap bitmap, boolean isPng, int jpgQuality ) {
        // External cache is preferred. The internal cache directory is used when
        // getExternalCacheDir returns null, for example when external storage is unavailable.
        File directory = context.getExternalCacheDir();
        if (directory == null) {
            directory = context.getCacheDir();
        }
        deleteOldShareFiles(directory);
        // The millisecond timestamp keeps names distinct between calls, and the "share_" prefix is
        // what deleteOldShareFiles matches on.
        File file = new File(directory, "share_" + System.currentTimeMillis() + ".jpg");
        // 写入位图到文件
        try (FileOutputStream fos = new FileOutputStream(file);) {
            // Android ignores the quality argument for PNG because PNG is lossless; for JPEG it
            // ranges from 0 to 100. Any exception, such as the file not being creatable, makes the
            // method return null.
            bitmap.compress(isPng? Bitmap.CompressFormat.PNG: Bitmap.CompressFormat.JPEG, jpgQuality, fos);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 异步生成分享图片并拉起系统分享，完成后通过回调报告结果。
     *
     * @param context 用于保存与启动分享的上下文
     * @param bitmap 待分享的位图
     * @param callback 结果回调，参数表示是否成功
     */
    public static void shareBitmap(Context context, Bitmap bitmap, boolean isPng, int jpgQuality, Consumer<Boolean> callback) {

        // The single value 0 only drives the chain. If saveShareImage returns null, RxJava 2's map
        // rejects the null with a NullPointerException, so the error branch reports false.
        // Subscribing on io keeps disk work off the main thread, and results come back on the main
        // scheduler for startActivity and the callback.
        Observable.just(0)
                .map(integer -> createShareImage(context, bitmap, isPng, jpgQuality, integer))
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.getMainScheduler())
                .subscribe(file -> shareFileAndNotify(context, callback, file),
                        throwable -> notifyShareFailed(callback, throwable));
    }

    /**
     * 通过系统分享面板分享指定文件。
     *
     * @param context 上下文
     * @param file 待分享的文件
     * @return true 表示分享意图已发起；false 表示失败
     */
    public static boolean shareFile(Context context, File file) {
        if (!canShareFile(context, file)) {
            return false;
        }
        // The authority must match a FileProvider declared under the package name plus
        // ".fileprovider". The file must lie under one of that provider's configured paths, or
        // getUriForFile throws IllegalArgumentException.
        final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return startShareIntent(context, uri, "image/*");
    }

    /**
     * 构造并启动分享意图。
     *
     * @param context 上下文
     * @param uri 要分享的内容 Uri
     * @param mimeType 目标内容类型
     * @return true 表示已启动；false 表示异常或 Uri 为空
     */
    private static boolean startShareIntent(Context context, Uri uri, String mimeType) {
        if (uri == null) {
            return false;
        }
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK lets the share start from a non-Activity context such as the
            // application context.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share));
            sendIntent.setType(mimeType);
            // If no app handles ACTION_SEND for the type, startActivity throws
            // ActivityNotFoundException, which the catch turns into false.
            context.startActivity(sendIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 分享前的文件检查，目前总是允许分享。
     *
     * @param context 上下文
     * @param file 待检查的文件
     * @return true 表示允许分享
     */
    private static boolean canShareFile(Context context, File file) {
        return true;
    }

    /** 是否为分享生成的文件。 */
    private static boolean isShareFile(File file) {
        return file.getName().startsWith("share_");
    }

    /** 在缓存目录中清理历史分享文件。 */
    private static void deleteOldShareFiles(File directory) {
        if (!directory.exists()) {
            return;
        }
        // The filter keeps only names starting with "share_", so other cache files are left alone.
        // listFiles returns null when the path is not a readable directory.
        File[] array = directory.listFiles(ImageSharer::isShareFile);
        if (array == null) {
            return;
        }
        for (File file : array) {
            // The delete result is not checked, so a file that cannot be deleted stays where it
            // is.
            file.delete();
        }
    }

    /**
     * The Integer from the Observable is ignored; it exists only to fit the map signature.
     */
    private static File createShareImage(Context context, Bitmap bitmap, boolean isPng, int jpgQuality, Integer integer) throws Exception {
        return saveShareImage(context, bitmap, isPng, jpgQuality);
    }

    private static void shareFileAndNotify(Context context, Consumer<Boolean> callback, File file) throws Exception {
        shareFile(context, file);
        if (callback != null) {
            callback.accept(true);
        }
    }

    private static void notifyShareFailed(Consumer<Boolean> callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.accept(false);
        }
    }

}
