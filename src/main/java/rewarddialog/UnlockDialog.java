/*
 * Either posts a MenuItem2 event to start a rewarded video at once, or shows an unlock dialog.
 * showDialog builds the view, wires one ButtonClickListener to all three buttons plus a
 * DismissListener, sets the watch button from ad readiness and logs the show. The built dialog and
 * any GIF drawable live in instance fields. A click dismisses the dialog before logging and
 * routing watch, close or buy. Every dismissal frees the GIF and logs a cancel event. An instance
 * must have shown its dialog before a click reaches onButtonClick, since that is where the dialog
 * field gets set.
 */
package rewarddialog;

import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.MenuItem2;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.WatchVideoButton;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.AdDialogAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.NetworkUtils;
import com.minovex.sandbox.utils.base.WindowUtils;

import app.core2.EventLogger;
import app.gallery.PixelColoringRenderer;
import app.graphics.AssetPaths;
import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class UnlockDialog {
    private MaterialDialog dialog;

    /**
     * Set only on the GIF branch of loadImage; released and nulled on dismiss.
     */
    private GifDrawable drawable;

    /**
     * Returns true when an ad can be shown right away; a MenuItem2 event carrying the completion
     * is posted and no dialog appears. Otherwise a new dialog is shown with checkCanShow false,
     * since canShowAd just failed, and false is returned even though the dialog shows. A null
     * image is reported as create_import.
     */
    public static boolean showRewardOrDialog(Context context, String position, String categoryId, String categoryName, PixelImage image, Runnable completion) {
        if (AdManager.canShowAd("rewardVideo", position, categoryName)) {
            EventBus.getDefault().post(new MenuItem2(categoryId, categoryName, image == null ? "create_import" : image.getIdForEvent(), completion));
            return true;
        }
        UnlockDialog dialogNew = new UnlockDialog();
        dialogNew.showDialog(context, position, categoryId, image, completion, categoryName, false);
        return false;
    }

    /**
     * Same as showDialog with checkCanShow true, so the watch button uses canShowAd rather than
     * isAdReady.
     */
    public boolean showRewardDialog(Context context, String position, String categoryId, PixelImage image, Runnable completion, String categoryName) {
        return showDialog(context, position, categoryId, image, completion, categoryName, true);
    }

    /**
     * Returns false without building anything when there is no network; otherwise it returns
     * whether the watch button started out ready. Only lock_pic and daily read the image, so those
     * categories need a non-null image.
     */
    public boolean showDialog(Context activityContext, String position, String categoryId, PixelImage image, Runnable completion, String categoryName, boolean checkCanShow) {
        // 如果没有网络
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            Toast.makeText(activityContext, activityContext.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            EventLogger.logEventWithParams("dialog_video_unlock", "action", "no_internet");
            return false;
        }
        // 使用 MenuItem2.mapToCategory() 统一映射
        String adRouteKey = MenuItem2.mapToCategory(categoryId);
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(activityContext).inflate(R.layout.dialog_get_goods, null, true);

        WatchVideoButton watchVideoButton = (WatchVideoButton) dialogView.findViewById(R.id.watch);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.img);

        ButtonClickListener btnClick = new ButtonClickListener(this, watchVideoButton, image, categoryId, adRouteKey, categoryName, position, completion);
        dialogView.findViewById(R.id.watch).setOnClickListener(btnClick);
        dialogView.findViewById(R.id.buy).setOnClickListener(btnClick);
        dialogView.findViewById(R.id.close).setOnClickListener(btnClick);

        // checkCanShow selects canShowAd; without it, only isAdReady for this position is asked.
        boolean reallyCanShow = checkCanShow? AdManager.canShowAd("rewardVideo", position, categoryName): AdManager.isAdReady("rewardVideo", position);
        watchVideoButton.applyState(categoryId, reallyCanShow, false);
        if (!reallyCanShow) {
            // A button that is not ready triggers a load whose callback rechecks readiness for
            // this position; the delayed runnable below polls on its own.
            AdManager.loadAd("rewardVideo",  new AdLoadCallback(this, watchVideoButton, categoryId, position));
            // 可能广告加载不到，在这里再重试
            dialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The poll asks about the rewardVideo position, not the dialog's position. It
                    // reposts itself every 1000 ms until that returns true, then updates the
                    // button with the last flag true.
                    boolean ready = AdManager.isAdReady("rewardVideo", "rewardVideo");
                    if (ready) {
                        watchVideoButton.applyState(categoryId, ready, true);
                    } else {
                        dialogView.postDelayed(this, 1000);
                    }
                }
            } ,1000);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Forces a 200 dp square before any image loads, so every image branch and alert icon gets
        // the same size.
        layoutParams.width = layoutParams.height = DensityUtils.dp2px(activityContext, 200);
        imageView.setLayoutParams(layoutParams);
        // Only these two categories show the actual picture; every other category gets a fixed
        // alert icon keyed by its id.
        if ("lock_pic".equals(categoryId) || "daily".equals(categoryId)) {
            loadImage(imageView, image);
        } else {
            setAlertImage(imageView, categoryId);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityContext);
        builder.theme(Theme.LIGHT);
        builder.customView(dialogView, false);
        builder.autoDismiss(true);
        dialog = builder.build();

        GradientDrawable gd = new GradientDrawable();
        // A white background with 6 dp corners replaces the window's default background.
        gd.setCornerRadius(DensityUtils.dp2px(App.application, 6));
        gd.setColor(Color.WHITE);

        // Every dismissal goes through this listener, including the one each button click
        // triggers, so a click is also logged as a cancel.
        dialog.setOnDismissListener(new DismissListener(this, imageView, watchVideoButton, image, categoryId, activityContext));
        dialog.getWindow().setBackgroundDrawable(gd);
        dialog.show();

        Bundle bd = new Bundle();
        bd.putString("position", categoryId);
        // Example: categoryId tips_0 with a null image logs both position and imgId as tips_0,
        // adds no riddle_lock key and shows the hint icon.
        bd.putString("imgId", getEventId(image, categoryId));
        if (image != null && !image.isFree()) {
            bd.putString("riddle_lock", image.isRiddle() ? "riddle" : "lock");
        }
        // show_no_ad is always set for daily, but for lock_pic only when the watch button started
        // out not ready.
        if ((!reallyCanShow && "lock_pic".equals(categoryId)) || "daily".equals(categoryId)) {
            bd.putString("show_no_ad", "1");
        }
        EventLogger.logEventAsync("dialog_video_unlock", "action", "show", bd);

        // 广告日志
        Bundle createdBundle = AdManager.createBundle("show", "void");
        // Uses the same dlg_ad_ name as the watch click log; only the second createBundle argument
        // differs.
        AdManager.logAdShow("dlg_ad_" + adRouteKey, createdBundle, categoryName,
                "rewardVideo", "reward", position);

        return reallyCanShow;
    }

    /**
     * Falls back to the category id when image is null, so every event still carries an id.
     */
    private String getEventId(PixelImage image, String position) {
        return image != null ? image.getIdForEvent() : position;
    }

    public static void handleButtonClick(UnlockDialog owner, WatchVideoButton watchVideoButton, PixelImage image,
                                   String categoryId, String adRouteKey, String categoryName,
                                   String position, Runnable completion, View v) {
        owner.onButtonClick(watchVideoButton, image, categoryId, adRouteKey, categoryName, position, completion, v);
    }

    private void onButtonClick(WatchVideoButton watchVideoButton, PixelImage image,
                               String categoryId, String adRouteKey, String categoryName,
                               String position, Runnable completion, View view) {
        // Dismissing closes the dialog whichever button was tapped and also fires DismissListener,
        // so each click also produces a cancel event.
        dialog.dismiss();

        Bundle bd = new Bundle();
        // The watch branch logs the ad click and the watch action, then posts a MenuItem2 event
        // whose callback runs onWatchFinished; the caller's completion only runs through that
        // callback.
        if (view.getId() == R.id.watch) {
            Bundle createdBundle = AdManager.createBundle("show", "clk_get_" + adRouteKey);
            AdManager.logAdShow("dlg_ad_" + adRouteKey, createdBundle, categoryName, "rewardVideo", "reward", position);

            bd.clear();
            bd.putString("imgId", getEventId(image, categoryId));
            EventLogger.logEventAsync("dialog_video_unlock", "action", "watch", bd);

            EventBus.getDefault().post(new MenuItem2(categoryId, categoryName, getEventId(image, categoryId),
                () -> onWatchFinished(image, categoryId, completion)));
        }
        else if (view.getId() == R.id.close) {

            // 点击取消
            bd.clear();
            // A disabled watch button is recorded as the loading state, here for close and below
            // for go_premium.
            if (!watchVideoButton.isEnabled()) {
                bd.putString("close_state", "loading");
            }
            bd.putString("imgId", getEventId(image, categoryId));
            EventLogger.logEventAsync("dialog_video_unlock", "close", getEventId(image, categoryId), bd);

            AdDialogAnalytics.closeAdDialog(adRouteKey);
        } else if (view.getId() == R.id.buy) {
            AdDialogAnalytics.clickPremium(adRouteKey);

            bd.clear();
            if (!watchVideoButton.isEnabled()) {
                bd.putString("go_premium_state", "loading");
            }
            bd.putString("imgId", getEventId(image, categoryId));
            EventLogger.logEventAsync("dialog_video_unlock", "action", "go_premium", bd);

            // The subscription screen is opened from the activity resolved from the clicked view,
            // passing the category and event id along.
            FullActivity.startSubscription(ContextUtils.getActivityFromView(view), categoryId, getEventId(image, categoryId));
        }
    }

    /**
     * Logs the finish first, then runs completion if one was given; a null completion is allowed.
     */
    private void onWatchFinished(PixelImage image, String categoryId, Runnable completion) {
        EventLogger.logEventWithParams("dialog_video_unlock", "watch_finish", getEventId(image, categoryId));

        if (completion != null) {
            completion.run();
        }
    }

    /**
     * pixelImage must be non-null. Branch order matters: 3D wins over riddle, a locked riddle wins
     * over GIF, and a GIF is used only if its local file exists. All other images are rendered
     * from the raw URL.
     */
    private void loadImage(ImageView imageView, PixelImage pixelImage) {
        if (pixelImage.is3D()) {
            if (pixelImage.getPaintType() == PixelImage.PAINT_TYPE_3D_LOCAL) {
                // If no drawable id exists for this image id, nothing loads and the view keeps
                // what the layout set.
                Integer id = AssetPaths.drawableIdsByAsset.get(pixelImage.getId());
                if (id != null) {
                    Glide.with(imageView.getContext())
                            .load(id)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.image_placeholder)
                            .dontAnimate()
                            .into(imageView);
                }
            } else {
                Glide.with(imageView.getContext())
                        .load(pixelImage.getThumbnailModelObj())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.image_placeholder)
                        .dontAnimate()
                        .into(imageView);
            }
        } else if (pixelImage.isRiddle() && !pixelImage.isUnlock()) {
            Glide.with(imageView.getContext())
                    .load(R.drawable.img_riddle_new)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(imageView);
        } else if (pixelImage.isGIF() && pixelImage.getGIFImageLocalStorageFile().exists()) {
            try {
                // Keeping the drawable in the field lets onDialogDismissed stop and recycle it. A
                // load failure is printed and leaves the view unchanged.
                drawable = new GifDrawable(pixelImage.getGIFImageLocalStorageFile().getAbsolutePath());
                if (!pixelImage.isFullFill()) {
                    ColorMatrix cm = new ColorMatrix();
                    // Saturation 0 turns the GIF grayscale unless the picture is fully filled.
                    cm.setSaturation(0);
                    ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
                    drawable.setColorFilter(cmcf);
                }
                // Turning off bitmap filtering keeps pixel edges sharp when the GIF is scaled to
                // 200 dp.
                drawable.setFilterBitmap(false);
                imageView.setImageDrawable(drawable);
                drawable.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only this branch caches source data on disk and applies PixelColoringRenderer as a
            // transformation.
            Glide.with(imageView.getContext())
                    .load(pixelImage.getFixedRawUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .transform(new PixelColoringRenderer(imageView.getContext(), pixelImage, -1))
                    .into(imageView);

        }
    }

    public static void handleDismiss(UnlockDialog owner, ImageView imageView, WatchVideoButton watchVideoButton,
                               PixelImage image, String categoryId, Context activityContext,
                               DialogInterface dialog) {
        owner.onDialogDismissed(imageView, watchVideoButton, image, categoryId, activityContext, dialog);
    }

    private void onDialogDismissed(ImageView imageView, WatchVideoButton watchVideoButton,
                                    PixelImage image, String categoryId, Context activityContext,
                                    DialogInterface dialog) {
        // 防止内存泄露
        imageView.setImageDrawable(null);
        // Stopping and recycling frees the GIF's native frame memory; nulling the field keeps a
        // later dismissal from touching it again.
        if (drawable != null) {
            drawable.stop();
            drawable.recycle();
            drawable = null;
        }
        imageView.setImageDrawable(null);

        Bundle bd = new Bundle();
        if (!watchVideoButton.isEnabled()) {
            bd.putString("cancel_state", "loading");
        }
        bd.putString("imgId", getEventId(image, categoryId));
        EventLogger.logEventAsync("dialog_video_unlock", "cancel", getEventId(image, categoryId), bd);
        // Immersive mode is restored only when the dialog was built from an Activity; other
        // contexts skip this step.
        if (activityContext instanceof Activity) {
            Activity act = (Activity) activityContext;
            WindowUtils.setImmersiveMode(act.getWindow());
        }
    }

    private void setAlertImage(ImageView imageView, String position) {
        // Only these four ids set an icon; any other category falls through and the view keeps
        // what the layout gave it. A null position throws here, since a switch on a null String
        // does.
        switch (position) {
            case "tips_0":
                imageView.setImageResource(R.drawable.ic_alert_image_hint);
                break;
            case "bomb_0":
                imageView.setImageResource(R.drawable.ic_alert_image_bomb);
                break;
            case "import_0":
                imageView.setImageResource(R.drawable.ic_alert_image_import);
                break;
            case "bucket_0":
                imageView.setImageResource(R.drawable.ic_alert_image_bucket);
                break;
        }
    }
}
