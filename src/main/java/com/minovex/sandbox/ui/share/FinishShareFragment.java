/*
 * Runs the screen shown after a picture is finished: it replays the painting, offers two
 * recommended pictures, saves or shares the result as a picture or a video, uploads drawings, and
 * lets the user try pixel shapes. onCreate reads the image and flags from the arguments.
 * onViewCreated registers for download events and waits for recommendations, then setupLayout
 * takes one of two paths. The replay path (fromEdit with editDimen) replays, plays a finish
 * animation, shows an ad and then animates into the edit layout. The other path lays out the
 * finished screen directly. Across both, pendingView and pendingShareType hold a share that waits
 * for the video export, and shapeChanged and selectedShape track the shape panel.
 */
package com.minovex.sandbox.ui.share;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.minovex.sandbox.common.event.DownloaderCompletedEvent;
import app.model.PixelImageHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelShape;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.utils.anal.FilterScreenAnalytics;
import com.minovex.sandbox.utils.anal.FinishColoringAnalytics;
import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;
import com.minovex.sandbox.utils.base.WindowUtils;


import popup.FakeNewsText;
import popup.FinishCongratsPicker;
import popup.FinishDialog;
import popup.ShareBottomView;
import popup.ShareChoosePopup;

import app.reward.EditImageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.ui.binding.PixelFinishBaseBinding;

import app.core.MusicPlayer;
import ads.AdListener;
import app.download.MediaDownloader;
import app.gallery.PixelColoringRenderer;
import app.gallery.PixelListAdapter;
import app.effect.EffectHintGuide;
import app.export.MediaSaver;
import app.graphics.AssetPaths;
import app.pixel.recommend.PixelRecommendManager;
import app.render.ShapeBitmapRenderer;
import app.core2.EventLogger;
import app.core2.ShareUploader;
import app.stats.StatsManager;
import text.EventFilter;
import threads.ThreadPools;
import toast.ToastUtils;
import rewarddialog.UnlockDialog;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import achieve.AnalyticsTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class FinishShareFragment extends VisibleFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * onActivityResult compares incoming results with this code and, on a match, retries the save
     * with the kind remembered in permissionRequestCode.
     */
    private static final int REQ_WRITE_SETTINGS = 16061;
    /**
     * Request code for the storage permission when saving a picture; onPermissionsGranted uses the
     * code to decide between a picture and a video.
     */
    private static final int REQUEST_STORAGE = 10;
    /**
     * Request code for the storage permission when saving the replay video; any other granted code
     * saves a picture.
     */
    private static final int REQUEST_STORAGE_VIDEO = 20;
    /**
     * Preference flag set once the user confirms the upload dialog; while it is true,
     * uploadToGallery uploads without showing the dialog again.
     */
    private static final String KEY_UPLOAD_TERMS = "key_upload_terms";
    /**
     * Preference key for the name sent with uploads; it is prefilled in the dialog and falls back
     * to a fixed default when nothing is stored.
     */
    private static final String KEY_USER_NAME = "key_user_name";

    /**
     * Created in onCreate and used to move ad, animation and background-thread results back to
     * this fragment's thread; onDestroyView drops its pending callbacks.
     */
    @Nullable
    private Handler handler;
    /**
     * Image parsed from the "pixel_image" argument; it supplies analytics ids and event types, and
     * when it is missing onCreate finishes the activity.
     */
    private PixelImage pixelImage;
    /**
     * True when the screen opens straight from editing: that selects the replay path and the tip
     * dialog, while false shows the entry interstitial in onResume instead.
     */
    private boolean fromEdit;
    private String from;
    private boolean isRestart;
    private PixelFinishBaseBinding binding;
    /**
     * Becomes true after the first replay ends or is skipped, so the finish animation plays only
     * once; later replays just bring back the replay button.
     */
    private boolean replayed;

    /**
     * Dimensions passed in the arguments; showReplayLayout uses them to place the replay view and
     * falls back to the finished layout when they are null.
     */
    private FullActivity.EditImageDimen editDimen;

    /**
     * Recommended pictures drained from PixelRecommendManager; only the first two are bound, and
     * with fewer than two the recommendation row stays hidden.
     */
    private List<PixelImage> imageGroup;
    /**
     * Upload-terms dialog, kept so updateUploadButton can enable or disable its positive button as
     * the name and checkbox change.
     */
    private MaterialDialog dialog;
    /**
     * Placeholder for recommendation thumbnails, decoded in onCreate without density scaling and
     * drawn without filtering so its pixels stay sharp.
     */
    private Drawable placeholderDrawable;

    /**
     * Button currently pulsing for a deferred action (a share waiting for the export, or an
     * upload); while it is non-null, ClickListener ignores every click.
     */
    private View pendingView;
    /**
     * Kind of deferred share: 1 shares a picture, 2 shares a video, 3 saves a picture, 4 saves a
     * video, and 0 means none; clearButtonAnim resets it to 0.
     */
    private int pendingShareType;
    /**
     * Request code remembered when the app settings dialog opens after a permanent denial, so
     * onActivityResult knows whether to save a video.
     */
    private int permissionRequestCode;
    /**
     * Set when a shape is applied; share, save and finish then re-render the display PNG with that
     * shape before using it.
     */
    private boolean shapeChanged;
    /**
     * Shape the image had when the panel opened; restoreShape reverts the preview and the image to
     * it.
     */
    private PixelShape selectedShape;
    /**
     * Shape panel, created lazily by toggleShapePanel; a translationY at or above the bottom
     * container's height means it is off screen.
     */
    private ShareBottomView shapePanel;
    /**
     * Image reloaded from the DAO by id in onCreate; it carries the working shape and is the file
     * source for sharing and saving, while pixelImage serves events.
     */
    private PixelImage currentImage;
    /**
     * Ad session id from bindRecommendedImages, copied onto each bound recommendation so unlock
     * ads log under the same session.
     */
    private String adShowId;
    /**
     * Set to true when the tip dialog is shown and sent as finish_play_state with back and
     * continue events from the edit path.
     */
    private boolean finishPlayState;
    /**
     * Inflated root, passed to MediaSaver when saving files.
     */
    private ViewGroup rootView;

    /**
     * One listener shared by the save, share and upload buttons; it dispatches on the clicked
     * view.
     */
    private final ClickListener clickListener = new ClickListener();

    /**
     * Replays the painting again: any GIF drawable is removed and recycled, and custom drawing is
     * re-enabled so the replay view paints its own frames. The replay button stays hidden until
     * onDrawFinished shows it again.
     */
    private void replayAnimation() {
        trackAction("replay");
        Drawable d = binding.replayView.getDrawable();
        binding.replayView.setImageDrawable(null);
        if (d instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) d;
            gifDrawable.recycle();
        }
        binding.replayView.setEnableCustomDraw(true);
        binding.ivUpload.setVisibility(View.GONE);
        binding.replayView.startReplay();
    }

    /**
     * Saves to the device rather than opening a share sheet: it logs the click, then
     * checkPermissionThenShare either saves at once or asks for storage permission first.
     */
    private void shareImage(boolean video) {
        EventLogger.logEventAsync("src_share", "action", "share_to", buildShareBundle());
        trackAction("save_click");
        checkPermissionThenShare(video);
    }

    /**
     * With addBackground true (the automatic call after editing) the dialog appears only if
     * FinishDialog allows a reward dialog; with false (a box tap) it always appears.
     */
    private void showTipDialog(boolean addBackground) {
        if (addBackground && !FinishDialog.shouldShowRewardDialog()) {
            return;
        }
        // Set before the activity check, so the flag is true even if the dialog never shows.
        finishPlayState = true;
        final View clickBox = binding.ivBack;
        FinishDialog dialog = new FinishDialog();
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        dialog.show(
                activity,
                currentImage.getIdForEvent(),
                from,
                isRestart
        ).setOnDismissListener(dialog1 -> {
            // When the user tapped something in the dialog the box is hidden; otherwise a hidden
            // box is revealed and wired to reopen the dialog, with a box_show event.
            if (dialog.getClickedView() != null) {
                clickBox.setVisibility(View.GONE);
            } else if (clickBox.getVisibility() == View.GONE) {
                trackAction("box_show");
                clickBox.setVisibility(View.VISIBLE);
                clickBox.setOnClickListener(this::onBoxClick);
            }
        });
    }

    /**
     * Sends the file through the system share chooser with a store link as text. If a shape was
     * applied, the display PNG is re-rendered first, on this thread, so the shared picture matches
     * the preview; a video share uses the replay view's exported video file.
     */
    private void shareMore(boolean video) {
        EventLogger.logEventAsync("src_share", "action", "share_to", buildShareBundle());
        trackAction("share_click_more");
        if (shapeChanged) {
            currentImage.setShape(shapePanel.getCurrentShape());
            BitmapUtils.saveAsPng(new ShapeBitmapRenderer(currentImage, false).render(shapePanel.getCurrentShape()), currentImage.getDisplayImageLocalStorageFile());
        }

        File displayImageLocalStorageFile;
        if (video) {
            StatsManager.getInstance().recordCostTime("pic_finish", "share_video", pixelImage.getIdForEvent());
            displayImageLocalStorageFile = binding.replayView.getExportVideoFile();
        } else {
            StatsManager.getInstance().recordCostTime("pic_finish", "share_pic", pixelImage.getIdForEvent());
            displayImageLocalStorageFile = currentImage.getDisplayImageLocalStorageFile();
        }

        // The shape render and the cost-time record above still run when the context is gone; only
        // the share itself is skipped.
        Context context = getContext();
        if (context == null) {
            return;
        }
        String mimeType = video ? "video/*" : "image/*";
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The file is turned into a content URI, and the read-permission flag below lets the
            // chosen app open it.
            Uri imageUri = ContextUtils.getFileUri(App.application, displayImageLocalStorageFile);
            String url = "https://play.google.com/store/apps/details?id=" + App.getAppPackageName();
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.putExtra(Intent.EXTRA_TEXT, url);
            share.setType(mimeType);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsManager.getInstance().recordCostTime("pic_finish", "share_pic", pixelImage.getIdForEvent());

        AnalyticsTracker.getInstance().logShare(currentImage.getId());
    }

    /**
     * Tries to show an interstitial. If one shows, the move to the edit layout waits for it to
     * close, posted through the handler; if none shows, the layout animates at once.
     */
    private void showFinishAdThenReturn() {
        boolean show = AdManager.showInterstitialAd("changeEdit", "finish_coloring_page", new AdListener() {

            private void onAdFinished() {
                animateToEditLayout();
            }

            @Override
            public void onAdClose(String s) {
                handler.post(this::onAdFinished);
            }
        }, pixelImage.getIdForEvent());

        if (!show) {
            animateToEditLayout();
        }
    }

    /**
     * Adds a type to the shared analytics bundle, checked in order import, draw, color; an image
     * that is both imported and drawn reports "import".
     */
    private static Bundle buildShareBundle(PixelImage pixelImage, String from, boolean isRestart) {
        Bundle bundle = EditImageFragment.buildAnalyticsBundle(pixelImage.getId(), from, isRestart, null);
        bundle.putString("type", pixelImage.isImport() ? "import" : pixelImage.isDraw() ? "draw" : "color");
        return bundle;
    }

    /**
     * Opens a recommended picture, ignoring taps while the shape panel is open. 3D pictures open
     * in 3D mode; other pictures need their init file on disk and are skipped silently without it.
     * Locked pictures that are neither free nor unlocked go through a reward dialog, whose
     * callback unlocks and opens them.
     */
    private void onImageClicked(PixelImage pixelImage) {
        if (isShapeVisible()) {
            return;
        }

        FinishColoringAnalytics.logClickPic(pixelImage.getId());

        if (pixelImage.is3D()) {
            if (pixelImage.isUnlock() || pixelImage.isFree()) {
                recordImageViewed(pixelImage);
                // finishEditing is handed to openImage as its callback, so this screen can close
                // once the next picture takes over.
                PixelListAdapter.openImage(getActivity(), pixelImage, true, null, false, false, "finished", null, () -> this.finishEditing());
            } else {
                AdManager.logAdShow("clk_video_pic", pixelImage.adShowId, "rewardVideo", "reward", "pic");
                UnlockDialog unlockDialog = new UnlockDialog();
                // The reward dialog's source is "daily" for daily pictures and "lock_pic" for the
                // rest.
                final String from = pixelImage.isDaily() ? "daily" : "lock_pic";
                unlockDialog.showRewardDialog(getActivity(), "pic", from, pixelImage, () -> this.unlockAndOpenVideo(pixelImage), pixelImage.adShowId);
            }
            return;
        }

        if (!pixelImage.getInitImageLocalStorageFile().exists()) {
            return;
        }
        if (pixelImage.isFree() || pixelImage.isUnlock()) {
            recordImageViewed(pixelImage);
            PixelListAdapter.openImage(getActivity(), pixelImage, false, null, false, false, "finished", null, () -> this.finishEditing());
        } else {
            AdManager.logAdShow("clk_video_pic", pixelImage.adShowId, "rewardVideo", "reward", "pic");
            StatsManager.getInstance().recordCostTime(pixelImage.getEventName(), "click", pixelImage.getIdForEvent());
            UnlockDialog unlockDialog = new UnlockDialog();
            final String from = pixelImage.isDaily() ? "daily" : "lock_pic";
            unlockDialog.showRewardDialog(getActivity(), "pic", from, pixelImage, () -> this.unlockAndOpenPic(pixelImage), pixelImage.adShowId);
        }
    }

    /**
     * Finished-screen path, used when not coming from editing or when editDimen is missing. It
     * shows the frame and the bottom bar, hides the replay-only skip and congratulation views, and
     * positions the replay view once viewRight has been measured.
     */
    private void showFinishedLayout() {
        binding.viewLeft.setVisibility(View.VISIBLE);
        binding.frameContainer.setVisibility(View.VISIBLE);
        binding.constraintMain.setVisibility(View.VISIBLE);
        binding.imageLeft.setVisibility(View.VISIBLE);
        binding.textRecommend.setVisibility(View.GONE);
        binding.skipButton.setVisibility(View.GONE);
        binding.linearBottom.setVisibility(View.VISIBLE);

        // viewRight has no size until layout runs, so the replay view is set up in a one-shot
        // global-layout listener that removes itself before doing the work.
        binding.viewRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.viewRight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupReplayView();
            }
        });

        // The recommendation row needs two pictures; with fewer it is hidden and nothing is bound.
        if (imageGroup.size() < 2) {
            binding.constraintMain.setVisibility(View.GONE);
        } else {
            binding.constraintMain.setVisibility(View.VISIBLE);
            bindRecommendedImages();
        }
        setupShapeButton();
    }

    /**
     * Replay path after editing. The replay view is placed from editDimen and replays the
     * painting, with a fading skip button and a random congratulation. The first finished draw
     * starts the finish animation, which leads to an ad and then the edit layout.
     */
    private void showReplayLayout() {
        if (editDimen == null) {
            showFinishedLayout();
            return;
        }
        // Recommendations are bound now, but the row only appears later in showButtonsAnimated; it
        // is hidden here when binding fails for lack of two pictures.
        boolean success = bindRecommendedImages();
        if (!success) {
            binding.constraintMain.setVisibility(View.GONE);
        }

        binding.constraintBottom.setBackgroundColor(0xffffffff);

        binding.replayView.setVisibility(View.VISIBLE);
        // Top margin is half the gap between editDimen.padding and height: padding 1200 and height
        // 800 give 200.
        int top = (editDimen.padding - editDimen.height) / 2;
        ConstraintLayout.LayoutParams replayParams = (ConstraintLayout.LayoutParams) binding.replayView.getLayoutParams();
        replayParams.topMargin = top;
        binding.replayView.setLayoutParams(replayParams);
        binding.replayView.load(currentImage, new PixelFinishReplayView.ReplayCallback() {
            @Override
            public void onDrawFinished() {
                // Only the first finished draw plays the finish animation; replays started from
                // the replay button show that button again instead.
                if (!replayed) {
                    replayed = true;
                    playFinishAnimation();
                } else {
                    binding.ivUpload.setVisibility(View.VISIBLE);
                }

                // GIF pictures switch to an animated GifDrawable after drawing, with filtering off
                // and custom drawing disabled so the drawable is what shows.
                if (currentImage.isGIF()) {
                    try {
                        GifDrawable drawable = new GifDrawable(currentImage.getGIFImageLocalStorageFile().getAbsolutePath());
                        drawable.setFilterBitmap(false);
                        binding.replayView.setImageDrawable(drawable);
                        binding.replayView.setEnableCustomDraw(false);
                        drawable.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onExportFinished(boolean success) {
                // A deferred share runs only if one is pending. Its type is read before
                // clearButtonAnim resets it, and pendingView must be cleared first, because
                // onShareTypeChosen returns early while a view is pending.
                if (pendingView != null) {
                    View pending = pendingView;
                    int type = pendingShareType;
                    clearButtonAnim();
                    if (success) {
                        clickListener.onShareTypeChosen(pending, type);
                    }
                }
            }
        });
        // The view is prepared before startReplay begins drawing.
        binding.replayView.prepare();
        binding.replayView.startReplay();

        // Skip button and congratulation text start transparent and fade in over 300 ms.
        binding.skipButton.setAlpha(0);
        binding.textRecommend.setAlpha(0);
        binding.skipButton.setVisibility(View.VISIBLE);
        binding.textRecommend.setVisibility(View.VISIBLE);
        binding.textRecommend.setText(FinishCongratsPicker.randomCongratsId());
        binding.skipButton.setOnClickListener(this::onReplayClick);
        binding.skipButton.animate().alpha(1).setDuration(300).start();
        binding.textRecommend.animate().alpha(1).setDuration(300).start();
    }

    /**
     * Sets imageGroup before running the next step. If the recommendation manager is still
     * loading, the step is deferred to its finish callback; otherwise the pending list is drained
     * and the step runs now.
     */
    private void loadAdsThen(Runnable runnable) {
        if (PixelRecommendManager.getInstance().isLoading()) {
            PixelRecommendManager.getInstance().setFinishCallback(() -> loadImagesThen(runnable));
        } else {
            imageGroup = PixelRecommendManager.getInstance().drainPending();
            runnable.run();
        }
    }

    /**
     * True only when the panel exists, is attached, and is translated less than the bottom
     * container's height, that is, when at least part of it is on screen.
     */
    private boolean isShapeVisible() {
        return shapePanel != null && shapePanel.getParent() != null && shapePanel.getTranslationY() < binding.constraintBottom.getHeight();
    }

    /**
     * Interpolates the replay view's top margin and width by the animator's fraction: startTop
     * 200, top 500 and a fraction of 0.5 give a margin of 350.
     */
    private void updateEditLayout(ConstraintLayout.LayoutParams replayParams, int startTop, int top, int startWidth, int width, ValueAnimator animation) {
        float curPercent = (float) animation.getAnimatedValue();
        replayParams.topMargin = (int) (startTop + (top - startTop) * curPercent);
        replayParams.width = (int) (startWidth + (width - startWidth) * curPercent);
        binding.replayView.setLayoutParams(replayParams);
    }

    /**
     * Back arrow in the edit layout: with the shape panel open it reverts the shape and closes the
     * panel; otherwise it leaves the screen.
     */
    private void onBackClick(View v) {
        if (isShapeVisible()) {
            FilterScreenAnalytics.logClickBack();
            restoreShape();
        } else {
            finishEditing();
        }
    }

    /**
     * The upload button is enabled only when the trimmed name is non-empty and the terms checkbox
     * is ticked; any exception while doing so is printed and ignored.
     */
    private void updateUploadButton(EditText nameEt, CheckBox cb) {
        try {
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(!EventFilter.isEmpty(nameEt.getText().toString().trim()) && cb.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and stores both the accepted terms and the typed name, then uploads under
     * the stored name. The upload button pulses until the upload callback clears it.
     */
    private void onUploadConfirm(EditText nameEt, MaterialDialog d, DialogAction which) {
        d.dismiss();
        PreferenceUtils.putBoolean2(KEY_UPLOAD_TERMS, true);
        PreferenceUtils.putString2(KEY_USER_NAME, nameEt.getText().toString());

        startButtonAnim(binding.ivGo);
        ShareUploader.shareImage(currentImage, PreferenceUtils.getStringWithDefault(KEY_USER_NAME, "DaVinci"), () -> clearButtonAnim());
    }

    /**
     * Reward callback for a locked 3D picture: it records the view and opens it in 3D mode,
     * differing from a free open only in the sixth argument, here true.
     */
    private void unlockAndOpenVideo(PixelImage pixelImage) {
        recordImageViewed(pixelImage);
        PixelListAdapter.openImage(getActivity(), pixelImage, true, null, false, true, "finished", null, () -> this.finishEditing());
    }

    /**
     * Reward callback for a locked flat picture: it loads category recommendations, records the
     * view, then opens the picture with the sixth argument true.
     */
    private void unlockAndOpenPic(PixelImage pixelImage) {
        recordImageViewed(pixelImage);
        PixelRecommendManager.getInstance().loadRecommendationsFromCategory(pixelImage);
        PixelListAdapter.openImage(getActivity(), pixelImage, false, null, false, true, "finished", null, () -> this.finishEditing());
    }

    /**
     * Skip button: it acts only while the replay is still drawing. It jumps to the final image and
     * sets replayed so a later onDrawFinished won't replay the finish animation, then swaps in the
     * GIF if there is one and plays the finish animation directly.
     */
    private void onReplayClick(View v) {
        FinishColoringAnalytics.logClickSkip();
        if (binding.replayView.isDrawing()) {
            binding.replayView.stopReplay();
            binding.replayView.showDisplayImage();
            replayed = true;
            if (currentImage.isGIF()) {
                try {
                    GifDrawable drawable = new GifDrawable(currentImage.getGIFImageLocalStorageFile().getAbsolutePath());
                    drawable.setFilterBitmap(false);
                    binding.replayView.setImageDrawable(drawable);
                    binding.replayView.setEnableCustomDraw(false);
                    drawable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            playFinishAnimation();
        }
    }

    /**
     * Deferred counterpart of loadAdsThen, run by the recommendation manager's finish callback
     * after loading ends.
     */
    private void loadImagesThen(Runnable runnable) {
        imageGroup = PixelRecommendManager.getInstance().drainPending();
        runnable.run();
    }

    /**
     * Margins are computed first, based on whether two recommendations exist, and then fromEdit
     * picks the replay or the finished path.
     */
    private void setupLayout() {
        layoutViews(imageGroup != null && imageGroup.size() >= 2);

        if (fromEdit) {
            showReplayLayout();
        } else {
            showFinishedLayout();
        }
    }

    /**
     * Back arrow in the finished layout: with the panel open it reverts the shape; otherwise it
     * logs a finish-coloring back event and leaves.
     */
    private void onBackToEdit(View v) {
        if (isShapeVisible()) {
            FilterScreenAnalytics.logClickBack();
            restoreShape();
        } else {
            FinishColoringAnalytics.logClickBack();
            finishEditing();
        }
    }

    /**
     * Per-frame update for the shape panel animation. When the divider is animated (closing), the
     * divider's height follows the value and the panel slides to container height minus value;
     * otherwise the shown view itself slides. A container of 600 px and a value of 180 give a
     * translation of 420. The runnable fires on the frame whose value equals endValue.
     */
    private void onShapeAnimUpdate(View showView, ViewGroup.LayoutParams params, View pannelView, int endValue, Runnable runnable, ValueAnimator v) {
        int value = (int) v.getAnimatedValue();
        if (showView == binding.dividerView) {
            params.height = value;
            binding.dividerView.setLayoutParams(params);
            if (pannelView != null) {
                pannelView.setTranslationY(binding.constraintBottom.getHeight() - value);
            }
        } else {
            showView.setTranslationY(binding.constraintBottom.getHeight() - value);
        }
        if (value == endValue && runnable != null) {
            runnable.run();
        }
    }

    /**
     * Preview only: it updates the replay view and the image's shape, but shapeChanged stays false
     * until Apply is pressed.
     */
    private void onShapeSelected(PixelShape shape) {
        binding.replayView.setShapeBitmap(shape);
        currentImage.setShape(shape);
        FilterScreenAnalytics.logClickFilter(shape.analyzeTag);
    }

    /**
     * Apply button: it marks the shape as changed so later saves re-render, logs the tag's shape
     * if there is one, and closes the panel while keeping the chosen shape.
     */
    private void onShapeApplyClick(View v) {
        shapeChanged = true;
        PixelShape shape = (PixelShape) v.getTag();
        EventLogger.logEventWithParams("src_rec_finish", "action", "shape_apply");
        if (shape != null) {
            FilterScreenAnalytics.logClickSave(shape.analyzeTag);
        }
        toggleShapePanel(false);
    }

    /**
     * Expects "pixel_image" as JSON, plus "from", "isRestart", "fromEdit" and an "edit_dimen"
     * parcelable in the bundle.
     */
    public static FinishShareFragment newInstance(Bundle bundle) {
        FinishShareFragment fragment = new FinishShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Taps are ignored unless the recommendation row is visible; the row is made invisible while
     * the shape panel is open.
     */
    private void onFirstImageClick(List imageOneHeader, View v) {
        if (binding.constraintMain.getVisibility() == View.VISIBLE) {
            onImageClicked((PixelImage) imageOneHeader.get(0));
        }
    }

    /**
     * Same rule as the first slot, but it opens the second list item.
     */
    private void onSecondImageClick(List imageTwoHeader, View v) {
        if (binding.constraintMain.getVisibility() == View.VISIBLE) {
            onImageClicked((PixelImage) imageTwoHeader.get(1));
        }
    }

    /**
     * Runs on the handler after background work, so it updates the view only when the fragment is
     * still active.
     */
    private void setTipText(CharSequence charSequence) {
        if (ContextUtils.isFragmentActive(this)) {
            binding.textFakeNewsAlt.setText(charSequence);
            binding.textFakeNewsAlt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a pool thread: a finished count of 0 is shown as 1, and the built text is posted
     * back through the handler.
     */
    private void loadTipText() {
        int finishedCount = DailyRewardManager.getInstance().getFinishedCount();
        CharSequence charSequence = FakeNewsText.buildFakeNewsText(finishedCount == 0 ? 1 : finishedCount);
        handler.post(() -> setTipText(charSequence));
    }

    /**
     * Box tap: it reopens the tip dialog without the reward-dialog check.
     */
    private void onBoxClick(View v) {
        trackAction("box_click");
        showTipDialog(false);
    }

    /**
     * Binds a recommendation thumbnail with its corner flags off. A 3D picture loads a bundled
     * drawable (skipped when the asset map has no id for it) or its thumbnail model. A riddle
     * picture shows the riddle artwork and loads its raw source through PixelColoringRenderer into
     * an empty target. Any other picture shows a local GIF in grey, then a local colored-list
     * file, then the raw URL colored by the renderer, and starts downloads that
     * onDownloadCompleteEvent later rebinds.
     */
    private void bindImageView(PixelImage image, PixelImageView view) {
        view.setDrawBonusFlag(false);
        view.setDrawDailyCornerFlag(false);
        view.setDrawTopCornerFlag(false);
        view.setVideoFlagScale(0.6f);
        view.bindImage(image, false, from);

        // The session id is stamped here so a later unlock dialog logs under this session.
        image.adShowId = adShowId;
        if (image.is3D()) {
            if (image.getPaintType() == PixelImage.PAINT_TYPE_3D_LOCAL) {
                Integer objImage = AssetPaths.drawableIdsByAsset.get(image.getId());
                if (objImage != null) {
                    Glide.with(getContext()).load(objImage).into(view);
                }
            } else {
                Glide.with(getContext()).load(image.getThumbnailModelObj()).into(view);
            }
        } else {
            RequestBuilder<Drawable> builder = null;
            if (image.isRiddle()) {
                Glide.with(getContext()).load(R.drawable.img_riddle_new).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(view);
                if (image.isGIF()) {
                    File gifImageLocalStorageFile = image.getGIFImageLocalStorageFile();
                    if (!gifImageLocalStorageFile.exists()) {
                        MediaDownloader.getInstance().download(image.getAnimationUrl(), gifImageLocalStorageFile.getAbsolutePath(), image.getPositionInGroup());
                    }
                }
                // Sources starting with "http" load as strings; anything else is parsed as a Uri.
                Object url = image.getFixedRawUrl().startsWith("http") ? image.getFixedRawUrl() : Uri.parse(image.getFixedRawUrl());
                // The loaded result is never displayed; DATA caching keeps the source on disk.
                Glide.with(getContext()).load(url).transform(new PixelColoringRenderer(App.application, image, image.getPositionInGroup(), false, null)).diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            }
                        });
            } else {
                view.setShowSmall(image.isShowSmall());
                if (image.isGIF() && image.getGIFImageLocalStorageFile().exists()) {
                    builder = Glide.with(getContext()).load(image.getGIFImageLocalStorageFile()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource != null) {
                                // Saturation 0 turns the GIF grey; returning false lets Glide
                                // still set the drawable on the view.
                                ColorMatrix matrix = new ColorMatrix();
                                matrix.setSaturation(0);
                                resource.setColorFilter(new ColorMatrixColorFilter(matrix));
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
                    // Local files are loaded with disk caching off.
                    builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                } else if (image.isColored() && image.getColoredListImageLocalStorageFile().exists()) {
                    builder = Glide.with(getContext()).load(image.getColoredListImageLocalStorageFile());
                    builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                } else {
                    // Without a raw URL the builder stays null and nothing is loaded, but the
                    // download below still starts.
                    if (image.getFixedRawUrl() != null) {
                        if (image.getFixedRawUrl().startsWith("http")) {
                            builder = Glide.with(getContext()).load(image.getFixedRawUrl());
                        } else {
                            builder = Glide.with(getContext()).load(Uri.parse(image.getFixedRawUrl()));
                        }
                        builder.diskCacheStrategy(DiskCacheStrategy.DATA);
                        builder.transform(new PixelColoringRenderer(App.application, image, -1));
                    }
                    // Downloads are tagged with positionInGroup, which onDownloadCompleteEvent
                    // matches to rebind the slot.
                    if (image.isGIF()) {
                        File file = image.getGIFImageLocalStorageFile();
                        MediaDownloader.getInstance().download(image.getAnimationUrl(), file.getAbsolutePath(), image.getPositionInGroup());
                    } else if (image.isColored()) {
                        MediaDownloader.getInstance().download(image.getColoredList(), image.getColoredListImageLocalStorageFile().getAbsolutePath(), image.getPositionInGroup());
                    }
                }
                // The placeholder applies only to the branches that build a request.
                if (builder != null) {
                    builder.placeholder(placeholderDrawable);
                    builder.into(view);
                }
            }

        }
    }

    /**
     * Creates the handler before anything else and decodes the placeholder with inScaled false, so
     * the bitmap keeps the resource's own pixel size.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        placeholderDrawable = new BitmapDrawable(App.application.getResources(),
                BitmapFactory.decodeResource(App.application.getResources(), R.drawable.ic_place_holder, options));
        placeholderDrawable.setFilterBitmap(false);

        // Without an activity the fragment stops here, leaving pixelImage null.
        if (getActivity() == null) return;
        if (getArguments() != null) {
            pixelImage = JsonUtils.fromJson(getArguments().getString("pixel_image"), PixelImage.class);
            // currentImage comes from the DAO by the same id, so it reflects stored state instead
            // of the argument JSON.
            currentImage = PixelImage.createFromHttpDAOById(getContext(), pixelImage.getId());
            from = getArguments().getString("from");
            isRestart = getArguments().getBoolean("isRestart");
            fromEdit = getArguments().getBoolean("fromEdit");
            editDimen = getArguments().getParcelable("edit_dimen");
        }
        // A missing or unparsable image closes the activity, since every later step needs it.
        if (pixelImage == null) {
            getActivity().finish();
            return;
        }
        App.preloadWebView(getActivity(), true);
        // Window background is set to white behind the fragment.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        trackAction("show");
        EventLogger.logEventWithParams("src_rec_finish", "position", from);
        EventLogger.logEventAsync("src_share", "action", "show", buildShareBundle());
        logFinish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Root kept so MediaSaver can use it when saving.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_share_2, container, false);
        return rootView;
    }

    /**
     * Copies viewRight's measured size and window y position onto the replay view, then wires the
     * buttons, with upload only for drawings. Every finished draw shows the replay button. A
     * finished export runs a pending share unless the shape panel is open; the pending state is
     * cleared either way.
     */
    private void setupReplayView() {
        int replayWidth = binding.viewRight.getWidth();
        int replayHeight = binding.viewRight.getHeight();
        int[] location = new int[2];
        binding.viewRight.getLocationInWindow(location);
        ConstraintLayout.LayoutParams replayParams = (ConstraintLayout.LayoutParams) binding.replayView.getLayoutParams();
        replayParams.width = replayWidth;
        replayParams.height = replayHeight;
        replayParams.topMargin = location[1];
        binding.replayView.setLayoutParams(replayParams);
        binding.replayView.setVisibility(View.VISIBLE);
        binding.ivUpload.setOnClickListener(this::onReplayViewClick);
        binding.imageLeft.setOnClickListener(this::onBackToEdit);

        if (currentImage.isDraw()) {
            binding.ivGo.setVisibility(View.VISIBLE);
            binding.ivGo.setOnClickListener(clickListener);
        }
        binding.ivShare.setOnClickListener(clickListener);
        binding.ivSave.setOnClickListener(clickListener);
        binding.imageRight.setOnClickListener(this::onContinueViewClick);
        binding.replayView.load(currentImage, new PixelFinishReplayView.ReplayCallback() {
            @Override
            public void onDrawFinished() {
                binding.ivUpload.setVisibility(View.VISIBLE);
                if (currentImage.isGIF()) {
                    try {
                        GifDrawable drawable = new GifDrawable(currentImage.getGIFImageLocalStorageFile().getAbsolutePath());
                        drawable.setFilterBitmap(false);
                        binding.replayView.setImageDrawable(drawable);
                        binding.replayView.setEnableCustomDraw(false);
                        drawable.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onExportFinished(boolean success) {
                if (pendingView != null) {
                    View pending = pendingView;
                    int type = pendingShareType;
                    clearButtonAnim();
                    if (success && !isShapeVisible()) {
                        clickListener.onShareTypeChosen(pending, type);
                    }
                }
            }
        });
        binding.replayView.prepare();
        binding.replayView.startReplay();
    }

    /**
     * Only clears the export-finished flag, so the next save or share waits for a fresh export
     * with the new shape; it runs when the shape panel finishes closing.
     */
    private void startReplayAnimation() {
        binding.replayView.clearExportFinished();
    }

    /**
     * Saves at once when storage permission is held. Otherwise it asks through EasyPermissions
     * with a code marking picture or video; the answer arrives in onPermissionsGranted or
     * onPermissionsDenied.
     */
    private void checkPermissionThenShare(boolean video) {
        if (com.minovex.sandbox.permission.StoragePermissionHelper.Companion.hasStoragePermission(App.application)) {
            downloadAndSave(video);
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.tip_no_permission),
                    video ? REQUEST_STORAGE_VIDEO : REQUEST_STORAGE,
                    com.minovex.sandbox.permission.StoragePermissionHelper.Companion.getStoragePermission()
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries the save on return from the settings screen, with no check that the permission
        // is now held.
        if (requestCode == REQ_WRITE_SETTINGS) {
            downloadAndSave(permissionRequestCode == REQUEST_STORAGE_VIDEO);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // The request code alone decides between saving the video and saving the picture.
        if (requestCode == REQUEST_STORAGE_VIDEO) {
            downloadAndSave(true);
        } else {
            downloadAndSave(false);
        }
    }

    private void logFinish() {
        // Label priority is import, then draw, then "picture" for the edit path, then "finished".
        FinishColoringAnalytics.logShow(currentImage.isImport() ? "import" : (currentImage.isDraw() ? "draw" : (fromEdit ? "picture" : "finished")));
        StatsManager.getInstance().recordCostTime("pic_finish", "finish", pixelImage.getIdForEvent());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Only a permanent denial opens the app settings dialog, and its code is kept for
        // onActivityResult; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            permissionRequestCode = requestCode;
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Closes the panel and puts the shape captured when the panel opened back on the preview, the
     * image and the panel.
     */
    private void restoreShape() {
        toggleShapePanel(false);
        binding.replayView.setShapeBitmap(selectedShape);
        currentImage.setShape(selectedShape);
        if (shapePanel != null) {
            shapePanel.setShape(selectedShape);
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Back key: it consumes the event and finishes, logging the back event afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishEditing();
            trackAction("back");
            return true;
        }
        return super.onKey(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls the granted or denied callback.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Immersive mode failures, such as a missing activity, are ignored.
            WindowUtils.setImmersiveMode(getActivity().getWindow());
        } catch (Exception e) {
        }
        // For entries not from editing, the interstitial is attempted once per fragment instance,
        // guarded by enterEditLogged.
        if (!fromEdit && !enterEditLogged) {
            enterEditLogged = true;
            AdManager.showInterstitialAd("enterEdit", "finish_coloring_page2", null, pixelImage.getIdForEvent());
        }
    }

    /**
     * Marks that the entry interstitial was already attempted, so onResume after returning from
     * another screen does not try again.
     */
    boolean enterEditLogged = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleteEvent(DownloaderCompletedEvent event) {
        // Events can arrive after the view is gone; they are dropped unless the fragment is active
        // and two recommendations are bound.
        if (!ContextUtils.isFragmentActive(FinishShareFragment.this)) {
            return;
        }
        if (imageGroup == null || imageGroup.size() < 2) {
            return;
        }
        int count = event.getCount();
        // MediaDownloader.download is given each image's positionInGroup as its last argument. The
        // event count is compared with it to rebind only the recommendation whose file has
        // arrived. Each slot is checked on its own, since both could match.
        if (imageGroup.get(0).getPositionInGroup() == count) {
            bindImageView(imageGroup.get(0), binding.pixelImageMain);
        }
        if (imageGroup.get(1).getPositionInGroup() == count) {
            bindImageView(imageGroup.get(1), binding.pixelImagePreview);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) return;
        // Binds the already-inflated view; if binding fails, nothing else is set up.
        binding = (PixelFinishBaseBinding) androidx.databinding.DataBindingUtil.bind(view);
        if (binding == null) {
            return;
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Registered here and unregistered in onDestroyView, matching the view's lifetime.
        EventBus.getDefault().register(this);

        // Outside the edit path the skip and congratulation views are hidden from the start.
        if (!fromEdit) {
            binding.viewLeft.setVisibility(View.VISIBLE);
            binding.skipButton.setVisibility(View.GONE);
            binding.textRecommend.setVisibility(View.GONE);
        }

        // Layout waits until the recommendations are available.
        loadAdsThen(this::setupLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters, stops the replay, and drops every pending handler callback, so delayed
        // steps such as showStaticButtons cannot touch a destroyed view.
        EventBus.getDefault().unregister(this);
        binding.replayView.stopReplay();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Leaves the screen. It hides the hint, stops any pending pulse and the replay, and when a
     * shape was applied it stores the shape in the DAO. It then re-renders the display PNG and
     * posts a PixelImageHolder with the image's pack id before finishing. Exceptions are printed,
     * and the activity is finished in every case.
     */
    protected void finishEditing() {
        if (getActivity() == null) {
            return;
        }
        if (binding.textFakeNews.getVisibility() == View.VISIBLE) {
            binding.textFakeNews.setVisibility(View.GONE);
        }

        try {
            Activity activity = getActivity();

            if (pendingView != null) {
                pendingView.clearAnimation();
            }
            binding.replayView.stopReplay();
            if (shapeChanged) {
                currentImage.setShape(shapePanel.getCurrentShape());
                PixelImage.updateToHttpDAOById(getContext(), currentImage);
                BitmapUtils.saveAsPng(new ShapeBitmapRenderer(currentImage, false).render(currentImage.getShape()), currentImage.getDisplayImageLocalStorageFile());
                String packId = LocalPackDataManager.getInstance().getImgPackId(pixelImage.getId());
                EventBus.getDefault().post(new PixelImageHolder(pixelImage, packId));
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().finish();
    }

    /**
     * Returns true when it consumes back: the open panel closes and both the preview and the panel
     * take currentImage's stored shape. False lets the host handle back.
     */
    public boolean handleBackPress(Activity host) {
        if (isShapeVisible()) {
            FilterScreenAnalytics.logClickBack();
            toggleShapePanel(false);
            binding.replayView.setShapeBitmap(currentImage.getShape());
            if (shapePanel != null) {
                shapePanel.setShape(currentImage.getShape());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false with fewer than two recommendations. Otherwise a new ad session id is taken
     * before binding, so bindImageView stamps it on both images, and the first two pictures are
     * wired to open on tap.
     */
    private boolean bindRecommendedImages() {
        if (imageGroup.size() < 2) {
            return false;
        }

        adShowId = AdManager.getAdSessionId();
        PixelImage imageOne = imageGroup.get(0);
        PixelImage imageTwo = imageGroup.get(1);

        bindImageView(imageOne, binding.pixelImageMain);
        bindImageView(imageTwo, binding.pixelImagePreview);
        AdManager.trackRewardShow(adShowId, "rewardVideo", "pic");
        final List imageOneHeader = imageGroup;
        binding.pixelImageMain.setOnClickListener(v -> onFirstImageClick(imageOneHeader, v));
        final List imageTwoHeader = imageGroup;
        binding.pixelImagePreview.setOnClickListener(v -> onSecondImageClick(imageTwoHeader, v));
        return true;
    }


    /**
     * Builds the tip text on the shared thread pool and keeps the work off the main thread.
     */
    private void loadTipAsync() {
        ThreadPools.executor.submit(this::loadTipText);
    }

    /**
     * Automatic tip dialog for the edit path only; it passes true, so FinishDialog can still
     * suppress it.
     */
    private void showBoxIfEdit() {
        if (fromEdit) {
            showTipDialog(true);
        }
    }

    private void onReplayRequested(View view) {
        replayAnimation();
    }

    private void onContinueRequested(View view) {
        onContinueClick();
    }

    /**
     * Hides the skip button and plays the finish animation once with its music. When it ends, the
     * listeners are removed so it won't fire again, the overlay views hide, and the ad step is
     * posted.
     */
    private void playFinishAnimation() {
        binding.skipButton.setVisibility(View.GONE);
        binding.lottieView.setVisibility(View.VISIBLE);
        binding.lottieView.setAnimation(R.raw.finish_lottie_new);
        binding.lottieView.setRepeatCount(0);
        binding.lottieView.playAnimation();
        binding.lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeAllListeners();

                binding.textRecommend.setVisibility(View.GONE);
                binding.lottieView.setVisibility(View.GONE);

                handler.post(this::showAdThenReturn);
            }

            private void showAdThenReturn() {
                showFinishAdThenReturn();
            }
        });

        MusicPlayer.getInstance().playRaw(R.raw.music_finish_congrats);
    }

    /**
     * Saves the picture or the replay video to the device. Scene pictures are first flattened once
     * onto white into a JPEG temp file that is reused on later saves; if that fails, a toast shows
     * and nothing is saved. The save itself runs on a new thread, which re-renders any applied
     * shape and then posts a "saved" toast to the main handler.
     */
    private void downloadAndSave(boolean video) {
        File displayImageLocalStorageFile = currentImage.getDisplayImageLocalStorageFile();

        if (currentImage.getPaintType() == PixelImage.PAINT_TYPE_SCENE) {
            File tempSaveStorageFile = currentImage.getTempSaveStorageFile();
            if (!tempSaveStorageFile.exists()) {
                boolean success;
                try {
                    success = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(displayImageLocalStorageFile.getAbsolutePath());
                    Bitmap dst = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(dst);
                    // The white fill sits under transparent pixels, since JPEG keeps no alpha.
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint();
                    // Antialiasing and filtering are off so pixel edges copy exactly.
                    paint.setAntiAlias(false);
                    paint.setFilterBitmap(false);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    bitmap.recycle();
                    FileOutputStream os = new FileOutputStream(tempSaveStorageFile);
                    dst.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                }
                if (!success) {
                    ToastUtils.makeText(App.application, R.string.tip_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 使用替换后的文件
            displayImageLocalStorageFile = tempSaveStorageFile;
        }

        // The file is chosen before the thread starts; a shape re-render there rewrites the
        // display PNG, not the scene's temp file.
        final File finalDisplayImageLocalStorageFile = displayImageLocalStorageFile;
        new Thread() {
            @Override
            public void run() {
                if (shapeChanged) {
                    currentImage.setShape(shapePanel.getCurrentShape());
                    BitmapUtils.saveAsPng(new ShapeBitmapRenderer(currentImage, false).render(shapePanel.getCurrentShape()), currentImage.getDisplayImageLocalStorageFile());
                }

                // File name is the current time in milliseconds plus .mp4 or .png.
                final String fileName = System.currentTimeMillis() + (video ? ".mp4" : ".png");
                if (video) {
                    StatsManager.getInstance().recordCostTime("pic_finish", "download_video", pixelImage.getIdForEvent());
                    MediaSaver.saveVideoFileWithPermission(getActivity(), rootView, binding.replayView.getExportVideoFile(), fileName, null);
                    App.mainHandler.post(() -> {
                        ToastUtils.makeText(App.application, R.string.saved, Toast.LENGTH_SHORT).show();
                    });
                } else {
                    StatsManager.getInstance().recordCostTime("pic_finish", "download_pic", pixelImage.getIdForEvent());
                    MediaSaver.saveImageFileWithPermission(getActivity(), rootView, finalDisplayImageLocalStorageFile, fileName, null);
                    App.mainHandler.post(() -> {
                        ToastUtils.makeText(App.application, R.string.saved, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }.start();

        // Logged right away on the calling thread, before the background save completes.
        AnalyticsTracker.getInstance().logSave(currentImage.getId());
    }

    /**
     * Moves the replay view from its replay position to the viewRight placeholder. It reads the
     * placeholder's width and window y as targets, animates top margin and width from the current
     * values over 500 ms, and then reveals the edit layout.
     */
    private void animateToEditLayout() {
        final View right = binding.viewRight;
        final int replayWidth = right.getWidth();
        final int[] location = new int[2];
        right.getLocationInWindow(location);

        final ConstraintLayout.LayoutParams replayParams = (ConstraintLayout.LayoutParams) binding.replayView.getLayoutParams();
        final int startTop = replayParams.topMargin;
        final int endTop = location[1];
        final int startWidth = binding.replayView.getWidth();
        final int endWidth = replayWidth;

        ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
        animation.addUpdateListener(animation2 -> updateEditLayout(replayParams, startTop, endTop, startWidth, endWidth, animation2));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                showEditLayout();
            }
        });
        animation.setDuration(500);
        animation.start();
    }

    /**
     * Appends "_draw" for drawings and adds type "color" for colored images. On the edit path,
     * actions starting with back or continue also carry finish_play_state, so "back" on a drawing
     * becomes "back_draw" with that flag.
     */
    private void trackAction(String action) {
        if (pixelImage.isDraw()) {
            action += "_draw";
        }
        Bundle bundle = new Bundle();
        if (pixelImage.isColored()) {
            bundle.putString("type", "color");
        }
        if (this.fromEdit) {
            if (action.startsWith("back") || action.startsWith("continue")) {
                bundle.putString("finish_play_state", String.valueOf(finishPlayState));
            }
        }
        EventLogger.logEventAsync("src_rec_finish", "action", action, bundle);
    }

    private void onReplayViewClick(View view) {
        replayAnimation();
    }

    private void onContinueViewClick(View view) {
        onContinueClick();
    }

    /**
     * Fades in the frame, the left panel and the back arrow over 300 ms. The buttons follow 310 ms
     * later, just after the fade ends.
     */
    private void showEditLayout() {
        binding.viewLeft.setAlpha(0);
        binding.viewLeft.setVisibility(View.VISIBLE);
        binding.frameContainer.setAlpha(0);
        binding.frameContainer.setVisibility(View.VISIBLE);
        binding.viewLeft.animate().alpha(1).setDuration(300).start();
        binding.frameContainer.animate().alpha(1).setDuration(300).start();
        binding.imageLeft.setAlpha(0);
        binding.imageLeft.setVisibility(View.VISIBLE);
        binding.imageLeft.setOnClickListener(this::onBackClick);
        binding.imageLeft.animate().alpha(1).setDuration(300).start();
        handler.postDelayed(this::showButtonsAnimated, 310);
    }

    /**
     * Animates an integer from 0 to 180 dp when showing and back to 0 when hiding; at density 2
     * that is 0 to 360 px. Each frame goes to onShapeAnimUpdate, and a null view does nothing.
     */
    private void animateShapePanel(View showView, View pannelView, int delay, int duration, boolean showInEdit, Runnable runnable) {
        if (showView == null) {
            return;
        }
        try {
            int endValue = DensityUtils.dpToPx(App.application, 180);
            int from = showInEdit ? 0 : endValue;
            int to = showInEdit ? endValue : 0;
            ViewGroup.LayoutParams params = binding.dividerView.getLayoutParams();
            ValueAnimator animation = ValueAnimator.ofInt(from, to);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setStartDelay(delay);
            animation.setDuration(duration);
            animation.addUpdateListener(animation2 -> onShapeAnimUpdate(showView, params, pannelView, to, runnable, animation2));
            animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the recommendation row in from the bottom container's right edge with an overshoot,
     * then shows the static buttons after 500 ms, or after 100 ms when there is no row.
     */
    private void showButtonsAnimated() {
        binding.ivUpload.setVisibility(View.VISIBLE);
        binding.ivUpload.setOnClickListener(this::onReplayRequested);
        if (imageGroup.size() >= 2) {
            binding.constraintMain.setVisibility(View.VISIBLE);
            int startX = binding.constraintBottom.getWidth();
            TranslateAnimation anim = new TranslateAnimation(startX, 0, 0, 0);
            anim.setDuration(300);
            anim.setInterpolator(new OvershootInterpolator());
            binding.constraintMain.startAnimation(anim);
            handler.postDelayed(this::showStaticButtons, 500);
        } else {
            binding.constraintMain.setVisibility(View.GONE);
            handler.postDelayed(this::showStaticButtons, 100);
        }
    }

    private void toggleShapePanel(boolean enterShapePannel) {
        if (shapePanel == null) {
            // The panel is created on first use and attached to the bottom container.
            shapePanel = ShareBottomView.showIn(getContext(), binding.constraintBottom, currentImage, this::onShapeSelected, this::onShapeApplyClick);
        }

        // panelEntered is true when the panel sits at or below the container's height, that is,
        // off screen.
        boolean panelEntered = shapePanel.getTranslationY() >= binding.constraintBottom.getHeight();
        // Opening proceeds only from off screen and closing only from on screen, so repeated calls
        // in the same direction do nothing.
        if (!(enterShapePannel && !panelEntered) && !(!enterShapePannel && panelEntered)) {
            if (enterShapePannel) {
                // Opening hides the hint, slides the panel up, tints the left area, and hides the
                // row, the bottom bar and the replay button while disabling it.
                FilterScreenAnalytics.logShow();
                if (binding.textFakeNews.getVisibility() == View.VISIBLE) {
                    binding.textFakeNews.setVisibility(View.GONE);
                }
                animateShapePanel(shapePanel, null, 0, 400, true, null);
                binding.viewLeft.setBackgroundColor(0xfffeb2d8);
                if (binding.constraintMain.getVisibility() == View.VISIBLE) {
                    binding.constraintMain.setVisibility(View.INVISIBLE);
                }
                binding.linearBottom.setVisibility(View.INVISIBLE);
                binding.ivUpload.setAlpha(0);
                binding.ivUpload.setEnabled(false);
                binding.backgroundView.setVisibility(View.GONE);
            } else {
                // Closing restores those views and shrinks the divider while sliding the panel
                // down; when the animation ends, the export flag is cleared so the next share
                // exports again.
                binding.viewLeft.setBackgroundResource(R.drawable.bg_frag_share_2);
                if (binding.constraintMain.getVisibility() == View.INVISIBLE) {
                    binding.constraintMain.setVisibility(View.VISIBLE);
                }
                binding.linearBottom.setVisibility(View.VISIBLE);
                binding.ivUpload.setAlpha(1);
                binding.ivUpload.setEnabled(true);
                final Runnable r = this::startReplayAnimation;
                binding.backgroundView.setVisibility(View.VISIBLE);

                animateShapePanel(binding.dividerView, shapePanel, 0, 400, false, r);
            }
        }
    }

    /**
     * Final step of the edit layout. It wires upload for drawings plus save, share and continue,
     * fades in the bottom bar, and sets up the shape entry. It then builds the tip text in the
     * background and offers the tip dialog 310 ms later.
     */
    private void showStaticButtons() {
        if (currentImage.isDraw()) {
            binding.ivGo.setVisibility(View.VISIBLE);
            binding.ivGo.setOnClickListener(clickListener);
        }
        binding.linearBottom.setAlpha(0);
        binding.linearBottom.setVisibility(View.VISIBLE);
        binding.linearBottom.animate().alpha(1).setDuration(300).start();
        binding.ivSave.setOnClickListener(clickListener);
        binding.ivShare.setOnClickListener(clickListener);
        binding.imageRight.setOnClickListener(this::onContinueRequested);
        setupShapeButton();
        loadTipAsync();

        handler.postDelayed(this::showBoxIfEdit, 310);
    }

    /**
     * Only the first call takes effect, and later calls are ignored while a view is pending; the
     * pulse marks that view as waiting.
     */
    private void startButtonAnim(View v) {
        if (pendingView == null) {
            pendingView = v;
            pendingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_wait_buttons_anim));
        }
    }

    /**
     * Clears the pulse and the pending view and resets the share kind to 0, which lets
     * ClickListener accept clicks again.
     */
    private void clearButtonAnim() {
        if (pendingView != null) {
            pendingView.clearAnimation();
            pendingView = null;
        }
        pendingShareType = 0;
    }

    /**
     * The shape feature needs the experiment flag, a non-GIF picture narrower than 160, and a
     * paint type other than scene.
     */
    private boolean isShapeFeatureEnabled() {
        if (!BitColorABTestManager.getInstance().pixelFilter())
            return false;
        return !currentImage.isGIF() && currentImage.getWidth() < 160 && currentImage.getPaintType() != PixelImage.PAINT_TYPE_SCENE;
    }

    /**
     * backgroundView is the entry to the shape panel. Tapping it records the current shape in
     * selectedShape for a later revert, then opens the panel; the effect hint shows alongside.
     */
    private void setupShapeButton() {
        if (isShapeFeatureEnabled()) {
            binding.backgroundView.setVisibility(View.VISIBLE);
            binding.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinishColoringAnalytics.logClickFilter();
                    selectedShape = currentImage.getShape();
                    toggleShapePanel(true);
                }
            });
            EffectHintGuide.showEffectHint(binding.textFakeNews);
        } else {
            binding.backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Computes vertical margins from screen size. The frame is the screen width minus 64 dp; on
     * tablets it is capped at 440 dp and centred. Width 1080 and density 3 give a frame of 888, an
     * image height of 888×15/31 = 429 and content of 888+144 = 1032, or 1461 with recommendations.
     */
    private void layoutViews(boolean hasRecommendedImages) {
        DisplayMetrics dm = App.application.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        float density = dm.density;
        int frameWidth = (int) (screenWidth - 64 * density);
        if (ContextUtils.isTablet(App.application)) {
            int maxWidth = (int) (440 * density);
            frameWidth = Math.min(maxWidth, frameWidth);
            int right = (screenWidth - frameWidth) / 2;
            ViewGroup.MarginLayoutParams s = (ConstraintLayout.LayoutParams) binding.frameContainer.getLayoutParams();
            s.leftMargin = right;
            s.rightMargin = right;
            binding.frameContainer.setLayoutParams(s);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.constraintMain.getLayoutParams();
            layoutParams.leftMargin = right;
            layoutParams.rightMargin = right;
            binding.constraintMain.setLayoutParams(layoutParams);
        }

        int imageHeight = frameWidth * 15 / 31;
        int contentHeight = frameWidth + (int) (48 * density);
        if (hasRecommendedImages) {
            contentHeight += imageHeight;
        }
        // When the content is as tall as the screen or taller, no margins change.
        if (contentHeight >= screenHeight) return;
        // The leftover space is split by weights over 23.85: with a spacing of 879, the frame top
        // is 326, the row top 60 and the bottom bar top 165.
        int spacing = screenHeight - contentHeight;
        ViewGroup.MarginLayoutParams frameParams = (ConstraintLayout.LayoutParams) binding.frameContainer.getLayoutParams();
        frameParams.topMargin = (int) (8.85f * spacing / 23.85f);
        binding.frameContainer.setLayoutParams(frameParams);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.constraintMain.getLayoutParams();
        // The same value is assigned to both goneTopMargin and topMargin.
        params.goneTopMargin = params.topMargin = (int) (1.65f * spacing / 23.85f);
        binding.constraintMain.setLayoutParams(params);
        ViewGroup.MarginLayoutParams params2 = (ConstraintLayout.LayoutParams) binding.linearBottom.getLayoutParams();
        params2.topMargin = (int) (4.5f * spacing / 23.85f);
        binding.linearBottom.setLayoutParams(params2);
    }

    /**
     * Continue button: it logs, finishes, and then records the continue event.
     */
    private void onContinueClick() {
        FinishColoringAnalytics.logClickContinue();
        finishEditing();
        trackAction("continue");
    }

    /**
     * Uploads a drawing. Once the terms are accepted, it uploads at once with the stored name.
     * Otherwise a dialog asks for a name and acceptance of the terms, and its positive button is
     * re-evaluated on each text change and checkbox toggle.
     */
    private void uploadToGallery() {
        if (getActivity() == null) return;
        trackAction("upload");
        if (PreferenceUtils.getBoolean2(KEY_UPLOAD_TERMS, false)) {
            startButtonAnim(binding.ivGo);
            ShareUploader.shareImage(currentImage, PreferenceUtils.getStringWithDefault(KEY_USER_NAME, "DaVinci"), () -> clearButtonAnim());
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_dialog_terms, null, false);
            final CheckBox cb = view.findViewById(R.id.cb);
            final EditText nameEt = view.findViewById(com.appsflyer.R.id.content);
            TextView tvTerms = view.findViewById(R.id.tip);
            nameEt.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
            final Runnable updateBtnRunnable = () -> updateUploadButton(nameEt, cb);
            // The name is set before the watcher is added, so this prefill doesn't trigger an
            // update.
            nameEt.setText(PreferenceUtils.getStringWithDefault(KEY_USER_NAME, "DaVinci"));
            nameEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateBtnRunnable.run();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(updateBtnRunnable, buttonView, isChecked));
            String sourceString = getString(R.string.share_upload_prompts);
            // The text between the first two '#' marks becomes the clickable span. Replacing every
            // '#' with a space keeps the indexes valid: "Agree #terms# now" gives start 7 and end
            // 12, which still cover "terms".
            int startIndex = sourceString.indexOf("#") + 1;
            int endIndex = sourceString.indexOf("#", startIndex);
            sourceString = sourceString.replaceAll("#", " ");
            tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence textWithSpan = EventFilter.buildClickableText(sourceString, startIndex, endIndex, new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    String termsUrl = "http://legal.example/terms.html";
                    ContextUtils.openLink(getActivity(), termsUrl);
                }
            });
            tvTerms.setText(textWithSpan);
            // autoDismiss is off, so each button's handler dismisses the dialog itself.
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.share_upload_title)
                    .autoDismiss(false)
                    .negativeText(com.ironsource.sdk.mediation.R.string.cancel)
                    .positiveText(R.string.ok_upper)
                    .alwaysCallInputCallback()
                    .onPositive((d, which) -> onUploadConfirm(nameEt, d, which))
                    .onNegative((d, which) -> onUploadCancel(d, which))
                    .customView(view, false)
                    .build();
            // Sets the positive button's starting state for the prefilled name and the unticked
            // checkbox.
            updateBtnRunnable.run();
            dialog.show();
        }
    }

    /**
     * The checkbox state is ignored; the runnable re-reads it.
     */
    private static void onCheckChanged(Runnable r, CompoundButton buttonView1, boolean isChecked) {
        r.run();
    }

    private static void onUploadCancel(MaterialDialog d, DialogAction which) {
        d.dismiss();
    }

    /**
     * Routes the three action buttons. Taps are ignored when the fragment is inactive or an action
     * is pending. Save and share open a picture/video chooser, and each choice first asks
     * guardShareClick whether it must wait for the replay export.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            if (!ContextUtils.isFragmentActive(FinishShareFragment.this)) {
                return;
            }
            if (pendingView != null) {
                return;
            }
            if (v == binding.ivSave) {
                FinishColoringAnalytics.logClickDownload();
                ShareChoosePopup.createAndShow(v, new ShareChoosePopup.ShareChooseListener() {
                    @Override
                    public void onDownloadPic(ShareChoosePopup popup) {
                        FinishColoringAnalytics.logClickDownloadPicture(currentImage.getShapeAnalyzeTag());
                        popup.dismiss();
                        if (guardShareClick(v, 3))
                            return;
                        shareImage(false);
                    }

                    @Override
                    public void onDownloadVideo(ShareChoosePopup popup) {
                        FinishColoringAnalytics.logClickDownloadVideo(currentImage.getShapeAnalyzeTag());
                        popup.dismiss();
                        if (guardShareClick(v, 4))
                            return;
                        shareImage(true);
                    }
                });
            } else if (v == binding.ivGo) {
                uploadToGallery();
            } else if (v == binding.ivShare) {
                FinishColoringAnalytics.logClickShare();
                ShareChoosePopup.createAndShow(v, new ShareChoosePopup.ShareChooseListener() {
                    @Override
                    public void onDownloadPic(ShareChoosePopup popup) {
                        FinishColoringAnalytics.logClickSharePicture(currentImage.getShapeAnalyzeTag());
                        popup.dismiss();
                        if (guardShareClick(v, 1))
                            return;
                        shareMore(false);
                    }

                    @Override
                    public void onDownloadVideo(ShareChoosePopup popup) {
                        FinishColoringAnalytics.logClickShareVideo(currentImage.getShapeAnalyzeTag());
                        popup.dismiss();
                        if (guardShareClick(v, 2))
                            return;
                        shareMore(true);
                    }
                });
            }
        }

        /**
         * Runs a share that was deferred until the export finished, using the same kinds as
         * pendingShareType; it applies the same active and pending checks as a click.
         */
        public void onShareTypeChosen(View view, int shareType) {
            if (!ContextUtils.isFragmentActive(FinishShareFragment.this)) {
                return;
            }
            if (pendingView != null) {
                return;
            }
            if (shareType == 3) {
                shareImage(false);
            } else if (shareType == 4) {
                shareImage(true);
            } else if (shareType == 1) {
                shareMore(false);
            } else if (shareType == 2) {
                shareMore(true);
            }
        }
    }

    // Defers the share until the replay video has been exported.
    private boolean guardShareClick(View view, int type) {
        // Returns false when the export is done, so the caller proceeds. Otherwise it pulses the
        // button, stores the share kind, and restarts the replay if idle so the replay view can
        // reach its export callback, then returns true to stop the caller.
        if (binding.replayView.isExportFinished()) {
            return false;
        } else {
            startButtonAnim(view);
            pendingShareType = type;
            if (!binding.replayView.isDrawing()) {
                binding.replayView.startReplay();
            }
            return true;
        }
    }

    /**
     * Builds the analytics bundle from this fragment's image, source and restart flag.
     */
    private Bundle buildShareBundle() {
        return buildShareBundle(pixelImage, from, isRestart);
    }

    /**
     * Daily pictures load general recommendations; all others load recommendations from the
     * picture's category.
     */
    private void recordImageViewed(PixelImage pixelImage) {
        if (pixelImage.isDaily()) {
            PixelRecommendManager.getInstance().loadRecommendations(pixelImage);
        } else {
            PixelRecommendManager.getInstance().loadRecommendationsFromCategory(pixelImage);
        }
    }
}
