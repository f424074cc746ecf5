/*
 * Copies a bitmap, or an existing image or video file, into the shared gallery. It inserts a
 * MediaStore row and streams bytes into the Uri that row returns. Each public method first goes
 * through runWithStoragePermission. That method runs the save immediately when storage permission
 * is held; otherwise it asks for it with Dexter and, on refusal, shows a Snackbar linking to the
 * app's settings page. Before inserting, insertMedia deletes rows with the same display name. It
 * then builds the new row with RELATIVE_PATH on Android 10 and above, or by creating the target
 * file and setting its DATA path below that. Failures caught inside the save methods are reported
 * as onSaveFailed.
 */
package app.export;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.minovex.sandbox.permission.StoragePermissionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 统一的媒体保存工具类（图片与视频）。
 * 同时支持直接保存 {@link Bitmap} 与将已有文件复制到相册。
 */
public class MediaSaver {

    /**
     * 保存结果回调。
     */
    public interface SaveCallback {
        void onSaveSucceeded();
        void onSaveFailed();
        /**
         * Called only from the denial branch of runWithStoragePermission, right after the Snackbar
         * is shown.
         */
        void onPermissionDenied2();
    }

    /**
     * 私有：检查并申请存储权限后执行保存逻辑。
     * @param activity Activity上下文，用于权限申请。
     * @param rootView 用于显示Snackbar的根视图。
     * @param callback 保存回调。
     * @param action 实际的保存操作。
     */
    private static void runWithStoragePermission(final Activity activity, final ViewGroup rootView, final SaveCallback callback, final Runnable action) {
        // When permission is already held, the action runs synchronously on the caller's thread,
        // so the callback can fire before this method returns.
        if (StoragePermissionHelper.Companion.hasStoragePermission(activity)) {
            action.run();
        } else {
            // Dexter issues the runtime request, and only its granted branch runs the save.
            Dexter.withActivity(activity)
                    .withPermission(StoragePermissionHelper.Companion.getStoragePermission())
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            action.run();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Snackbar snackbar = Snackbar.make(rootView, activity.getString(R.string.tip_no_permission), Snackbar.LENGTH_LONG);
                            // The Snackbar action opens this app's system details screen, where
                            // the user can grant the permission by hand.
                            snackbar.setAction(R.string.setting, v -> {
                                final Context context = v.getContext();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            });
                            snackbar.show();
                            if (callback != null) {
                                callback.onPermissionDenied2();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing without showing any rationale lets the system permission
                            // dialog appear directly.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * 构建图片插入所需的 {@link ContentValues}（Android 10+）。
     */
    public static ContentValues createMediaValuesApi29(String filename, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        // RELATIVE_PATH puts the item in a top-level folder such as Pictures or Movies, passed in
        // from Environment's DIRECTORY_ constants; MediaStore creates the file itself.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        
        return values;
    }

    /**
     * 构建图片插入所需的 {@link ContentValues}（Android 10 以下）。
     */
    @SuppressWarnings("deprecation")
    private static ContentValues createLegacyMediaValues(String filename, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        // Below Android 10 the code writes into the public directory directly, which relies on the
        // storage permission checked earlier. mkdir creates only the last path segment.
        File defaultDirectory = Environment.getExternalStoragePublicDirectory(relativePath);
        if (!defaultDirectory.exists()) {
            defaultDirectory.mkdir();
        }
        File file = new File(defaultDirectory, filename);
        // Deleting and then recreating the file leaves an empty file at the exact path the DATA
        // column points to.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            // If the file cannot be created, the values carry only DISPLAY_NAME and no DATA path.
            return values;
        }
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return values;
    }

    /**
     * 向 MediaStore 插入媒体条目
     * @return 新插入的 Uri；插入失败返回 null。
     */
    public static Uri insertMedia(Context context, Uri externalContentUri, String filename, String relativePath) {
        ContentValues contentValues;
        // Q is API 29, the first level where the RELATIVE_PATH column exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues = createMediaValuesApi29(filename, relativePath);
        } else {
            contentValues = createLegacyMediaValues(filename, relativePath);
        }

        ContentResolver resolver = context.getContentResolver();
        // 先删除同名的已有条目，再插入新条目
        resolver.delete(externalContentUri, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{filename});
        // insert returns null when the row cannot be created, and callers treat that as a failed
        // save.
        return resolver.insert(externalContentUri, contentValues);
    }

    /**
     * 将 Bitmap 写入相册（私有：不检查权限），最终通过回调告知结果。
     */
    private static void writeBitmapToGallery(Context context, Bitmap bitmap, @Nullable String name, SaveCallback callback) {
        // Without a name, the file is called bc_ followed by the current milliseconds and .png.
        String filename = TextUtils.isEmpty(name) ? ("bc_" + System.currentTimeMillis() + ".png") : name;
        Uri uri = insertMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filename, Environment.DIRECTORY_PICTURES);
        if (uri != null) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
                // The bitmap is compressed into memory at quality 100 first, so copyStreamToUri
                // can stream it the same way as a file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                try (ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray())) {
                    if (copyStreamToUri(context, bais, uri)) {
                        if (callback != null) {
                            callback.onSaveSucceeded();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when the insert returned null, when compression or copying threw, or when
        // copyStreamToUri reported false.
        if (callback != null) {
            callback.onSaveFailed();
        }
    }

    /**
     * 将已有文件复制到相册（不检查权限），最终通过回调告知结果。
     *
     * @param context Context
     * @param file 源文件
     * @param name 目标显示名称（可为空将使用原文件名）
     * @param callback 结果回调
     */
    public static void copyFileToGallery(Context context, Uri contentUri, File file, String relativePath, @Nullable String name, SaveCallback callback) {
        // An empty or null name falls back to the source file's own name, extension included.
        String filename = TextUtils.isEmpty(name) ? file.getName() : name;
        Uri uri = insertMedia(context, contentUri, filename, relativePath);
        if (uri != null) {
            // A missing or unreadable source file throws here, and the catch sends it on to
            // onSaveFailed below.
            try (FileInputStream fis = new FileInputStream(file)) {
                if (copyStreamToUri(context, fis, uri)) {
                    if (callback != null) {
                        callback.onSaveSucceeded();
                    }
                    return;
                }
            } catch (Exception e) {
            }
        }
        if (callback != null) {
            callback.onSaveFailed();
        }
    }

    /**
     * 将输入流内容写入指定 Uri。
     *
     * @return true 表示写入成功；false 表示失败
     */
    private static boolean copyStreamToUri(Context context, InputStream inputStream, Uri outputUri) {
        ContentResolver resolver = context.getContentResolver();

        // openOutputStream may return null; the write then throws NullPointerException, which the
        // catch turns into false. The stream is closed before true is returned, so an error while
        // closing also yields false.
        try (OutputStream outputStream = resolver.openOutputStream(outputUri)) {
            // With a 1 MiB buffer, a 2.5 MiB source takes three reads that return data, then a
            // fourth that returns -1.
            byte[] buffer = new byte[1024 * 1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    return true;
                }
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 保存 Bitmap 到相册。
     */
    private static void saveBitmapToGallery(final Activity activity, Bitmap bitmap, String imageName, SaveCallback saveCallback) {
        writeBitmapToGallery(activity, bitmap, imageName, saveCallback);
    }

    private static void saveImageFileToGallery(final Activity activity, File file, String imageName, SaveCallback saveCallback) {
        copyFileToGallery(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, Environment.DIRECTORY_PICTURES, imageName, saveCallback);
    }

    /**
     * 保存一个已有视频文件到相册。
     */
    private static void saveVideoFileToGallery(final Activity activity, File file, String videoName, SaveCallback saveCallback) {
        // Videos go to the video collection under Movies, while images go to the image collection
        // under Pictures.
        copyFileToGallery(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, Environment.DIRECTORY_MOVIES, videoName, saveCallback);
    }

    // region Public APIs
    /**
     * 先检查权限，再将 Bitmap 保存到相册。
     */
    public static void saveBitmapWithPermission(final Activity activity, final ViewGroup rootView, final Bitmap bitmap, @Nullable final String imageName, final SaveCallback callback) {
        // The lambda captures all arguments, so the save runs with them whether permission was
        // already held or granted later through the dialog.
        runWithStoragePermission(activity, rootView, callback, () -> saveBitmapToGallery(activity, bitmap, imageName, callback));
    }

    /**
     * 先检查权限，再将图片文件复制到相册。
     */
    public static void saveImageFileWithPermission(final Activity activity, final ViewGroup rootView, final File file, @Nullable final String imageName, final SaveCallback callback) {
        runWithStoragePermission(activity, rootView, callback, () -> saveImageFileToGallery(activity, file, imageName, callback));
    }

    /**
     * 先检查权限，再将视频文件复制到相册。
     */
    public static void saveVideoFileWithPermission(final Activity activity, final ViewGroup rootView, final File file, @Nullable final String videoName, final SaveCallback callback) {
        runWithStoragePermission(activity, rootView, callback, () -> saveVideoFileToGallery(activity, file, videoName, callback));
    }
    // endregion

}
