/*
 * Shows at most one overlay window per day with a coloring image while the app isn't in the
 * foreground, and opens that image's detail page when tapped. showIfNotShownToday checks and
 * records today's date, then asks OfflineManager for an image. The callback builds the overlay
 * params, loads the icon with Glide and adds the view through addFloatView. The singleton keeps
 * the context, window manager, view, content id and sound flag between that call and later clicks,
 * so the click handlers depend on it having run first. Static helpers read and log the user's
 * switch for this overlay.
 */
package app.ixritor;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core.OfflineManager;
import app.core2.EventLogger;
import app.gallery.PixelColoringRenderer;
import dates.DateUtils2;



import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;

public class FloatWindowManager {
    /**
     * Created lazily by getInstance.
     */
    private static FloatWindowManager instance;

    private WindowManager windowManager;
    private Context context;
    private View floatView;
    private String contentId;
    /**
     * Set by the fetch callback; openDetailPage reads its id, so it must be set before any click.
     */
    public PixelImage pixelImage;
    private boolean playSound;

    private FloatWindowManager() {

    }

    public static boolean isFloatDragEnabled() {
        return BitColorABTestManager.getInstance().isAddFloatDrag();
    }

    public static boolean canDrawOverlay() {
        if (!Settings.canDrawOverlays(App.application)) {
            return false;
        }
        return true;
    }

    /**
     * False whenever the overlay permission is missing; otherwise the stored switch, which
     * defaults to on.
     */
    public static boolean isOpenNotificationDialog() {
        if (!canDrawOverlay()) {
            return false;
        }
        return PreferenceUtils.getBoolean2("key_is_open_notification_dialog", true);
    }

    private void onContentClick(View view) {
        openDetailPage();
    }

    private void onStartClick(View v) {
        openDetailPage();
    }

    private void onCloseClick(View v) {
        removeFloatView(false);
    }

    /**
     * The date is stored before the image is fetched, so a failed or null fetch, or a show skipped
     * because the app is in the foreground, still uses up the day. A null context returns without
     * touching the date.
     */
    public void showIfNotShownToday(final Context context, final String contentId, final boolean isSound) {
        if (context == null) {
            return;
        }
        final String key = PreferenceUtils.getString2("key_last_show_float_date");
        final String currentTime = DateUtils2.getTodayString();
        if (key != null && key.equals(currentTime)) {
            return;
        }
        this.contentId = contentId;
        this.playSound = isSound;
        PreferenceUtils.putString2("key_last_show_float_date", DateUtils2.getTodayString());
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        OfflineManager.getInstance().fetchNotificationImage(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Both a null result and an error leave nothing shown.
                if (result == null) {
                    return;
                }
                pixelImage = (PixelImage) result;
                showFloatWindow(pixelImage);
            }

            @Override
            public void onError() {

            }
        });

    }

    private void showFloatWindow(PixelImage pixelImage) {
        // Skipped whenever any activity is counted as in the foreground.
        if (App.getForegroundCount() > 0) {
            return;
        }
        // 208 dp in pixels, e.g. 624 px at density 3.0, used as the window height and, negated, as
        // its starting y offset.
        int dp208 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208, App.application.getResources().getDisplayMetrics());

        // 设置LayoutParam
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Overlays need TYPE_APPLICATION_OVERLAY from Android 8.0 on; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.RGBA_8888;
        // The overlay takes no key input, and touches outside it pass to the windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.START;
        params.height = dp208;
        params.y = -dp208;


        params.windowAnimations = android.R.style.Animation_Toast;

        // Inflated with a null parent because the WindowManager applies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.float_window_daily_paint, null);
        ViewGroup rlContent = (ViewGroup) view.findViewById(R.id.rl_content);
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.imgClose);
        Button clickBtn = (Button) view.findViewById(R.id.startBtn);
        ImageView imageViewIcon = (ImageView) view.findViewById(R.id.img_icon);
        loadFloatIcon(pixelImage, imageViewIcon);
        imageViewClose.setOnClickListener(this::onCloseClick);
        clickBtn.setOnClickListener(this::onStartClick);
        rlContent.setOnClickListener(this::onContentClick);
        addFloatView(view, params);
    }

    /**
     * Loads nothing when the raw URL is null. URLs starting with http go to Glide as strings;
     * anything else is parsed as a Uri. The placeholder is decoded without density scaling and
     * drawn without filtering, keeping its pixels sharp. Any throwable is printed and swallowed,
     * so the window is still added afterwards.
     */
    private void loadFloatIcon(PixelImage pixelImage, ImageView imageViewIcon) {
        try {
            if (pixelImage.getFixedRawUrl() != null) {
                RequestBuilder<Drawable> requestBuilder;
                if (pixelImage.getFixedRawUrl().startsWith("http")) {
                    requestBuilder = Glide.with(App.application).load(pixelImage.getFixedRawUrl());
                } else {
                    requestBuilder = Glide.with(App.application).load(Uri.parse(pixelImage.getFixedRawUrl()));
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                BitmapDrawable placeholder = new BitmapDrawable(App.application.getResources(), BitmapFactory.decodeResource(App.application.getResources(), R.drawable.ic_place_holder, options));
                placeholder.setFilterBitmap(false);
                requestBuilder.placeholder(placeholder);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA).transform(new PixelColoringRenderer(App.application, pixelImage, -1));
                requestBuilder.into(imageViewIcon);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an activity. The
     * overlay is removed even when no activity starts, for example when the image id is empty.
     */
    private void openDetailPage() {
        if (!TextUtils.isEmpty(pixelImage.getId()) && context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("pushType", "bitcolor://detail");
            bundle.putString("id", contentId);
            bundle.putString("imageId", pixelImage.getId());
            bundle.putInt("type", 2);
            bundle.putBoolean("isFloat", true);
            bundle.putBoolean("sound_type", playSound);

            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        removeFloatView(true);
    }

    /**
     * Returns silently if the window manager, params or view is missing or the view already has a
     * parent. Any earlier overlay is removed first, so at most one is attached. If addView throws,
     * floatView stays unset and no show event is logged.
     */
    private void addFloatView(View view, WindowManager.LayoutParams params) {
        if (windowManager == null) {
            return;
        }
        if (params == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            return;
        }
        removeFloatView(false);
        // 将浮层添加到屏幕
        try {
            if (Settings.canDrawOverlays(context)) {
                windowManager.addView(view, params);
            } else {
                windowManager.addView(view, params);
            }

            floatView = view;
            Bundle bundle = new Bundle();
            bundle.putString("id", contentId);
            if (playSound) {
                bundle.putBoolean("is_sound", true);
            }
            bundle.putBoolean("is_floating", true);
            EventLogger.logEventWithBundle("notification_local_show", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before showIfNotShownToday has set the window manager, or when no view is
     * attached.
     */
    public void removeFloatView(boolean isCompletedManually) {
        if (windowManager == null) {
            return;
        }
        try {
            if (floatView != null && floatView.getParent() != null) {
                windowManager.removeView(floatView);
                floatView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setOpenNotificationDialog(boolean isOpen) {
        PreferenceUtils.putBoolean2("key_is_open_notification_dialog", isOpen);
    }

    /**
     * Logs only when the effective state, permission included, differs from the last one stored,
     * then stores it; because the stored value defaults to off, the first call logs only when the
     * state is on.
     */
    public static void reportSwitchState() {
        boolean last = PreferenceUtils.getBoolean2("key_is_last_open_notification_dialog", false);
        boolean current = isOpenNotificationDialog();
        if (last != current) {
            PreferenceUtils.putBoolean2("key_is_last_open_notification_dialog", current);
            EventLogger.logEventWithParams("src_settings", "floating_push", current ? "on" : "off");
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static FloatWindowManager getInstance() {
        if (null == instance) {
            synchronized (FloatWindowManager.class) {
                if (null == instance) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }
}
