/*
 * Runs one picture's 3D coloring screen and the sequence shown once it is done. A GLSurfaceView
 * with MyRenderer draws the model. Renderer callbacks arrive through onCreated and TouchCallback,
 * UI work goes back through runOnUiThread, and renderer changes are sent with glView.queueEvent.
 * While editing, each fill sets dirty and snapshotNeeded, and saveStateThen writes progress before
 * pause, back or the finish steps. After completion, pendingAction and the renderer's state-100
 * callback chain the spin, congratulation, ad and zoom steps before recommendations and buttons
 * appear. Pictures that open already full skip editing and go straight to that final layout.
 */
package com.obritor.pixel.three;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import ads.AdListener;

import app.ui.binding.EditScreenBinding;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.permission.StoragePermissionHelper;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.utils.anal.ColoringPageAnalyze;
import com.minovex.sandbox.utils.anal.FinishColoringAnalytics;
import com.minovex.sandbox.utils.anal.PicClickWrongRecorder;
import com.minovex.sandbox.utils.anal.PicCostTracker;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core.MusicPlayer;
import app.core.PurchaseManager2;
import app.core.VibrationHelper;



import app.puzzle.DailyPuzzle;

import app.dailytask.DailyTaskManager;

import app.core2.DebugConfig;

import app.holder.ModelHolder;

import com.minovex.sandbox.common.event.DownloaderCompletedEvent;
import app.model.FinishEvent;

import app.export.MediaSaver;

import app.gallery.PixelColoringRenderer;
import app.gallery.PixelListAdapter;

import app.download.MediaDownloader;

import app.graphics.AssetPaths;
import app.graphics.EglConfigChooser;

import app.hint.ClickCounter;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.greenrobot.eventbus.ThreadMode;

import app.coloring.palette.ColorPaletteController;
import app.coloring.palette.ColorRegion;

import popup.FakeNewsText;
import popup.FinishCongratsPicker;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.pixel.recommend.PixelRecommendManager;

import rewarddialog.UnlockDialog;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import com.minovex.sandbox.utils.base.WindowUtils;

import app.stats.StatsManager;

import threads.ThreadPools;

import toast.ToastUtils;

import touch.TouchController;

import achieve.AnalyticsTracker;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Serves as the renderer's creation callback, the palette's completion listener and the receiver
 * of EasyPermissions results, and it takes EventBus events between onCreate and onDestroy.
 */
public class Pixel3DActivity extends BaseActivity implements MyRenderer.OnCreateCallback, ColorPaletteController.CompleteListener, EasyPermissions.PermissionCallbacks {

    static {
        // The native library is loaded once, when the class is first initialized, before any
        // instance exists.
        System.loadLibrary("opixel");
    }

    /**
     * Shared by all launches in the process, and compared by launch to drop repeated starts.
     */
    private static long lastLaunchTime;
    private ThingController toolManager;
    /**
     * Copied from the "from" and "fromExtra" extras; fromSource "test_pool" picks the delayed
     * download call in onCreate.
     */
    private String fromSource, fromExtra;
    private PixelImage pixelImage;
    /**
     * True when the picture opens already fully colored; that path never enters editing and goes
     * straight to the final layout.
     */
    private boolean fullFill;
    GLSurfaceView glView;
    MyRenderer renderer;
    TouchController touchController;
    private ColorPaletteController colorManager;
    private RepositionController autoScaler;
    private Drawable placeholder;
    private PicClickWrongRecorder pageTracker;
    private String adShowId;
    /**
     * Created only for editing sessions, so it stays null for fully filled pictures and each use
     * checks for null first.
     */
    @Nullable
    private ClickCounter hintHelper;
    private ColoringPageAnalyze.ShowFrom showFrom;
    private boolean isRestart;
    private boolean fromUnlock;
    private boolean startReported;
    private boolean finishReported;
    /**
     * Counts every wrong tap whatever its color; exitRecord hands the total over on finish or when
     * leaving with unsaved progress.
     */
    private int wrongClickCount = 0;
    /**
     * Stays null until onComplete drains the pending recommendations; onDownloadCompleteEvent
     * ignores events until it holds two or more.
     */
    @Nullable
    private List<PixelImage> recommendImages;
    /**
     * Marks unsaved progress; it is written on the UI thread and read while saving, hence atomic.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Set by each fill and cleared once the renderer has written its state file and produced a
     * bitmap, so a save with no new fills skips the GL snapshot.
     */
    private final AtomicBoolean snapshotNeeded = new AtomicBoolean(false);
    /**
     * Created in onCreate on the main thread, so tasks posted to it run on the UI thread;
     * onDestroy drops whatever is still queued.
     */
    Handler handler;
    /**
     * True only while the user is coloring; it picks analytics calls, banner handling and progress
     * updates, and goes false on completion.
     */
    private boolean editing = false;
    /**
     * Becomes true the first time onCreated's non-full branch reaches the UI thread; the puzzle
     * record and auto-magnify setup run only before that.
     */
    private boolean firstReady = false;
    /**
     * Set once setupGlView has configured the GL view; until then onPause and onResume leave the
     * GL view alone, as during a download or after the ES check fails.
     */
    private boolean glReady = false;
    private boolean saving;
    /**
     * Keeps showEditBanner from running twice; onPause clears it while editing so onResume can
     * show the banner again.
     */
    private boolean bannerVisible;
    /**
     * One-shot step run when the renderer reports animation state 100; it is cleared before
     * running, so each assignment runs at most once, and a new assignment replaces one that has
     * not run.
     */
    private Runnable pendingAction = null;
    /**
     * Serializes the picture to JSON in the intent so parseIntent can rebuild it. Example: a call
     * 300 ms after the last accepted one gives elapsed 300 and is dropped; a gap of zero or less,
     * as after a clock change, is let through.
     */
    public static void launch(Context context, PixelImage pixelImage, boolean isRestart, String from, String fromExtra, boolean fromUnlock) {
        long elapsed = System.currentTimeMillis() - lastLaunchTime;
        if (elapsed > 0L && elapsed <= 500L) {
            return;
        }
        // Updated only for launches that go through, so a burst of taps is measured from the first
        // accepted one.
        lastLaunchTime = System.currentTimeMillis();
        Intent intent = new Intent(context, Pixel3DActivity.class);
        intent.putExtra("pixelImage", JsonUtils.toJson(pixelImage));
        intent.putExtra("from", from);
        intent.putExtra("isRestart", isRestart);
        if (fromExtra != null) {
            intent.putExtra("fromExtra", fromExtra);
        }
        intent.putExtra("fromUnlock", fromUnlock);
        context.startActivity(intent);
    }

    EditScreenBinding binding;

    private void setPanelVisible(boolean visible) {
    }

    /**
     * Swaps the action button for a single Lottie play; when it ends, the text and animation are
     * hidden and the ad step follows.
     */
    private void showFinishAnimation() {
        binding.actionButton.setVisibility(View.GONE);
        binding.lottieView.setVisibility(View.VISIBLE);
        binding.lottieView.setAnimation(R.raw.finish_lottie_new);
        binding.lottieView.setRepeatCount(0);
        binding.lottieView.playAnimation();
        // With a repeat count of 0 the animation plays once, so this end callback fires once per
        // call.
        binding.lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Removes this listener so it cannot fire again on a later play of the same view.
                animator.removeAllListeners();
                binding.fakeNewsText.setVisibility(View.GONE);
                binding.lottieView.setVisibility(View.GONE);
                // Posting defers the ad step until after this animator callback has returned.
                handler.post(() -> startEditFlow());
            }

            private void startEditFlow() {
                showFinishAd();
            }
        });
    }

    /**
     * Last step of the finish sequence: shrinks the model to scale 0.9 and moves it over
     * frameLayout's centre, then after one second shows the back button, limits touch to
     * frameLayout and reveals the recommendations.
     */
    private void zoomToPixelArea() {
        View dividerView = binding.dividerView;
        dividerView.getWidth();
        dividerView.getHeight();
        glView.getHeight();
        binding.frameLayout.getY();
        binding.frameLayout.getHeight();
        // translateY is measured in glView widths. Example: glView 1080 wide and 1920 tall,
        // frameLayout at y 1200 and 400 high give centerY 1400 and translateY (960 - 1400) / 1080,
        // about -0.41.
        float centerY = binding.frameLayout.getY() + binding.frameLayout.getHeight() / 2.0f;
        float translateY = ((glView.getHeight() * 0.5f) - centerY) / (float) glView.getWidth();

        // Logs the finish page shown as type "picture" and records the finish cost-time event.
        trackPageType(true);
        reportFinishEvent();

        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, where renderer state may change, and animates from the
                // current transform towards the new scale and offset.
                renderer.setPixelObjUseOutsideBackground(true);
                renderer.setBackgroundTextureVisible(true);
                TransformState state = renderer.getTransformStat();
                state.scale = 0.9f;
                state.translateY = translateY;
                renderer.animTransform(state, 1000L, 100L);
            }
        });
        //注册布局监听器
        if (binding.frameLayout.getTag() == null) {
            // frameLayout's tag marks that a listener is in place; ShowBackButtonTask checks the
            // same tag, so whichever runs second adds no listener.
            View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Recomputes the offset with glView's current size but the centerY captured
                    // when the zoom began, and sets the transform without animating.
                    float newY = ((glView.getHeight() * 0.5f) - centerY) / (float) glView.getWidth();
                    Rect rect = new Rect();
                    rect.left = (int) (binding.dividerView.getX() + binding.frameLayout.getX());
                    rect.top = (int) (binding.dividerView.getY() + binding.frameLayout.getY());
                    rect.right = rect.left + binding.dividerView.getWidth();
                    rect.bottom = rect.top + binding.dividerView.getHeight();
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TransformState state = renderer.getTransformStat();
                            state.scale = 0.9f;
                            state.translateY = newY;
                            renderer.setTransform(state);
                        }
                    });
                }
            };
            binding.frameLayout.addOnLayoutChangeListener(listener);
            binding.frameLayout.setTag(listener);
        }
        // One second later, frameLayout's bounds become the touch rectangle, then touch is enabled
        // and the recommendations are shown.
        binding.frameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.imageView.setImageResource(R.drawable.ic_back_new_new);
                binding.imageView.setVisibility(View.VISIBLE);
                Rect rect = new Rect();
                rect.left = (int) binding.frameLayout.getX();
                rect.top = (int) binding.frameLayout.getY();
                rect.right = rect.left + binding.frameLayout.getWidth();
                rect.bottom = rect.top + binding.frameLayout.getHeight();
                touchController.setTouchRect(rect);
                touchController.enable();
                showRecommendList();
            }
        }, 1000);
    }

    /**
     * Shows a random congratulation and the skip button, plays the finish music and spins the
     * model one full turn. When the spin's end is reported, pendingAction runs
     * showFinishAnimation; tapping the button reaches the same step at once.
     */
    private void showFinishPanel() {
        binding.fakeNewsText.setVisibility(View.VISIBLE);
        binding.fakeNewsText.setText(FinishCongratsPicker.randomCongratsId());
        binding.actionButton.setVisibility(View.VISIBLE);

        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackFinishClick();
                // Cleared first so the spin's end no longer triggers showFinishAnimation, which
                // would otherwise run twice.
                pendingAction = null;
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the spin and snaps back to the default transform, then starts the
                        // Lottie step on the UI thread.
                        renderer.cancelTransformAnim();
                        TransformState state = TransformState.createDefault();
                        renderer.animTransform(state, 1L);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFinishAnimation();
                            }
                        });
                    }
                });
            }
        });

        // 播放胜利音乐
        MusicPlayer.getInstance().playRaw(R.raw.music_finish_congrats);

        TransformState state = TransformState.createDefault();
        // One extra full turn from the default pose, so the model ends facing the way it started.
        state.rotationY += 360;
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.animTransform(state, 3000, 500L);
            }
        });

        // Consumed by TouchCallback when the renderer reports state 100 after the spin queued
        // above.
        pendingAction = new Runnable() {
            @Override
            public void run() {
                showFinishAnimation();
            }
        };
    }

    /**
     * Called on every fill while editing; each flag lets its stats call fire once per activity, so
     * the first fill records start_coloring and clears the stored item for this picture.
     */
    private void reportStartColoring() {
        if (!startReported) {
            StatsManager.getInstance().recordCostTime("pic_finish", "start_coloring", pixelImage.getIdForEvent());
            startReported = true;
        }
        if (!finishReported) {
            finishReported = true;
            StatsManager.getInstance().clearItem(pixelImage.getIdForEvent());
        }
    }

    /**
     * Animates back to the default transform and leaves next in pendingAction, to run when the
     * renderer reports state 100.
     */
    private void animateTransformThen(Runnable next) {
        final TransformState state = TransformState.createDefault();
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.animTransform(state, 400L);
            }
        });
        pendingAction = next;
    }

    /**
     * Resolves and reports where the page was opened from and the picture type; a restart first
     * flushes the stats for this picture. The wrong-tap recorder is created here, so it exists
     * only for pictures opened for editing.
     */
    private void initAnalyzer(boolean restart) {
        showFrom = ColoringPageAnalyze.resolveShowFrom(pixelImage, fromSource, fromExtra, restart);
        ColoringPageAnalyze.showFromEvent(showFrom);
        ColoringPageAnalyze.showPicTypeEvent(ColoringPageAnalyze.detectPicType(pixelImage));
        if (restart) {
            StatsManager.getInstance().flush(pixelImage.getIdForEvent());
        }
        pageTracker = new PicClickWrongRecorder(pixelImage.getId());
    }

    private void exitPage() {
        FinishColoringAnalytics.logClickContinue();
        onBackPressed();
    }

    private void trackFinishClick() {
        FinishColoringAnalytics.logClickSkip();
    }

    /**
     * true logs the show as "picture", after the zoom; false as "finished", for a picture opened
     * already full.
     */
    private void trackPageType(boolean fillable) {
        String type;
        if (fillable) {
            type = "picture";
        } else {
            type = "finished";
        }
        FinishColoringAnalytics.logShow(type);
    }

    private void stopAnalyzing() {
        ColoringPageAnalyze.clickHoming();
    }

    private void trackDownloadClick() {
        FinishColoringAnalytics.logClickDownloadPicture(pixelImage.getShapeAnalyzeTag());
    }

    private void trackShareClick() {
        FinishColoringAnalytics.logClickSharePicture(null);
    }

    private void reportFinishEvent() {
        StatsManager.getInstance().recordCostTime("pic_finish", "finish", pixelImage.getIdForEvent());
    }

    /**
     * Order: end_coloring, a due flush for the picture, the total cost time, then finish counts by
     * show source and by picture type.
     */
    private void reportFinishEvents() {
        StatsManager.getInstance().recordCostTime("pic_finish", "end_coloring", pixelImage.getIdForEvent());
        StatsManager.getInstance().flushIfDue(pixelImage.getIdForEvent());
        StatsManager.getInstance().recordCostTime("pic_cost_time", pixelImage.getIdForEvent(), null);
        ColoringPageAnalyze.finishByShowFrom(showFrom);
        ColoringPageAnalyze.PicType picType;
        picType = ColoringPageAnalyze.detectPicType(pixelImage);
        ColoringPageAnalyze.finishByPicType(picType);
    }

    private void reportFirstAutoScale() {
        ColoringPageAnalyze.firstClickZoom();
    }

    /**
     * finished is true from startFinishFlow and false when leaving with unsaved progress.
     */
    private void exitRecord(boolean finished) {
        pageTracker.recordWrong(finished, wrongClickCount);
    }

    private void reportDownloadEvent() {
        StatsManager.getInstance().recordCostTime("pic_finish", "download_pic", pixelImage.getIdForEvent());
    }

    private void reportShareEvent() {
        StatsManager.getInstance().recordCostTime("pic_finish", "share_pic", pixelImage.getIdForEvent());
    }

    /**
     * Saves progress, then runs after on the UI thread while the activity is still alive, also when
     * the save fails. On error dirty is set again so a later save retries. dirty is cleared up
     * front, so a back press during the save leaves without a second save.
     */
    private void saveStateThen(Runnable after) {
        saving = true;
        dirty.set(false);
        // Copied to a local first, since hintHelper is null for fully filled pictures.
        ClickCounter helper = hintHelper;
        if (helper != null) {
            helper.flush();
        }
        // The snapshot runs on the GL thread through queueEvent; the file write then runs on an io
        // thread and its result comes back on the main thread.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Only a save with fills since the last snapshot writes the renderer state and
                // takes a bitmap; otherwise PixelImageSaveTask gets a null bitmap.
                if (snapshotNeeded.get()) {
                    renderer.saveStateToFile();
                    bitmap = renderer.renderToBitmap();
                    snapshotNeeded.set(false);
                }
                Bitmap finalBitmap = bitmap;
                Observable.fromCallable(new PixelImageSaveTask(pixelImage, finalBitmap))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                saving = false;
                                // after is skipped once the activity is finishing or destroyed, so
                                // a late result does not touch closed views.
                                if (!isFinishing() && !isDestroyed() && after != null) {
                                    after.run();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                saving = false;
                                dirty.set(true);
                                // The snapshot flag is set again only if this attempt took a
                                // bitmap, so the retry captures it again.
                                if (finalBitmap != null) {
                                    snapshotNeeded.set(true);
                                }
                                if (!isFinishing() && !isDestroyed() && after != null) {
                                    after.run();
                                }
                            }
                        });
            }
        });
    }

    private void showRewardText(CharSequence s) {
        binding.titleText.setText(s);
        binding.titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a pool thread from showActionButtons; the count is read there and the text is shown
     * through the handler. A finished count of 0 is shown as 1.
     */
    private void loadRewardText() {
        DailyRewardManager rewardManager = DailyRewardManager.getInstance();
        int fin = rewardManager.getFinishedCount();
        fin = fin == 0 ? 1 : fin;
        final CharSequence s = FakeNewsText.buildFakeNewsText(fin);
        handler.post(() -> showRewardText(s));
    }

    /**
     * Binds one recommendation to a thumbnail. 3D pictures load a bundled drawable or their
     * thumbnail model, and riddles show a fixed riddle image. Others prefer a local GIF shown in
     * gray, then a local colored image, then the raw picture drawn by PixelColoringRenderer.
     * Missing GIF or colored files start a download, and its completion rebinds the view through
     * onDownloadCompleteEvent.
     */
    private void bindThumbnail(PixelImage image, PixelImageView pixelImageView) {
        image.adShowId = adShowId;
        pixelImageView.setDrawBonusFlag(false);
        pixelImageView.setDrawDailyCornerFlag(false);
        pixelImageView.setDrawTopCornerFlag(false);
        pixelImageView.setVideoFlagScale(0.6f);
        String oldPicState = this.fromSource;
        pixelImageView.bindImage(image, false, oldPicState);
        RequestBuilder<Drawable> request = null;
        if (image.is3D()) {
            if (image.getPaintType() == PixelImage.PAINT_TYPE_3D_LOCAL) {
                // Local 3D pictures map their id to a drawable; an id with no entry leaves the
                // view as bindImage set it.
                Integer resId = AssetPaths.drawableIdsByAsset.get(image.getId());
                if (resId != null) {
                    Glide.with(this).load(resId).into(pixelImageView);
                }
            } else {
                Glide.with(this).load(image.getThumbnailModelObj()).into(pixelImageView);
            }
            return;
        } else if (image.isRiddle()) {
            Glide.with(this).load(R.drawable.img_riddle_new).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .into(pixelImageView);
            // Riddles also fetch their GIF when its local file is missing.
            if (image.isGIF() && !image.getGIFImageLocalStorageFile().exists()) {
                MediaDownloader.getInstance().download(image.getAnimationUrl(), image.getGIFImageLocalStorageFile().getAbsolutePath(), image.getPositionInGroup());
            }

            Object initSvgFile;
            // http URLs load as strings; anything else is parsed as a Uri first.
            if (image.getFixedRawUrl().startsWith("http")) {
                initSvgFile = image.getFixedRawUrl();
            } else {
                initSvgFile = Uri.parse(image.getFixedRawUrl());
            }
            Glide.with(this).load(initSvgFile).transform(new PixelColoringRenderer(App.context, image, image.getPositionInGroup(), false, null))
                    .diskCacheStrategy(DiskCacheStrategy.DATA).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> animation) {
                }
            });
            return;
        }
        pixelImageView.setShowSmall(image.isShowSmall());
        // A GIF already on disk loads without disk caching and is drawn in gray, since
        // setSaturation(0) gives a grayscale color matrix.
        if (image.isGIF() && image.getGIFImageLocalStorageFile().exists()) {
            final RequestBuilder<Drawable> rb = Glide.with(this)
                    .load(image.getGIFImageLocalStorageFile());
            rb.diskCacheStrategy(DiskCacheStrategy.NONE);
            request = rb.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }


                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (resource != null) {
                        android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
                        matrix.setSaturation(0);
                        resource.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
                    }
                    return false;
                }
            });
        } else if (image.isColored() && image.getColoredListImageLocalStorageFile().exists()) {
            RequestBuilder<Drawable> rb = Glide.with(this)
                    .load(image.getColoredListImageLocalStorageFile());
            rb.diskCacheStrategy(DiskCacheStrategy.NONE);
            request = rb;
        } else {
            // Otherwise the raw picture is loaded, cached as source data and drawn by
            // PixelColoringRenderer with position -1.
            if (image.getFixedRawUrl() != null) {
                RequestBuilder<Drawable> rb;
                if (image.getFixedRawUrl().startsWith("http")) {
                    rb = Glide.with(this)
                            .load(image.getFixedRawUrl());
                } else {
                    rb = Glide
                            .with(this)
                            .load(Uri.parse(image.getFixedRawUrl()));
                }
                rb.diskCacheStrategy(DiskCacheStrategy.DATA);
                rb.transform(new PixelColoringRenderer(App.context, image, -1));
                request = rb;
            }
            // The download is keyed by the picture's position in its group, and the completion
            // event carries that position back.
            if (image.isGIF()) {
                MediaDownloader.getInstance().download(image.getAnimationUrl(), image.getGIFImageLocalStorageFile().getAbsolutePath(), image.getPositionInGroup());
            } else if (image.isColored()) {
                MediaDownloader.getInstance().download(image.getColoredList(), image.getColoredListImageLocalStorageFile().getAbsolutePath(), image.getPositionInGroup());
            }
        }
        // request stays null when no source applies, for example with no raw URL and no local
        // file, and the view keeps what bindImage drew.
        if (request != null) {
            request.placeholder(placeholder);
            request.into(pixelImageView);
        }
    }

    /**
     * Free or unlocked pictures open right away; others show a reward dialog whose success
     * callback opens the picture. 3D pictures skip the file check, but for others a click does
     * nothing until the init image file exists.
     */
    private void onImageClick(PixelImage image) {
        FinishColoringAnalytics.logClickPic(image.getId());
        if (image.is3D()) {
            if (image.isUnlock() || image.isFree()) {
                updateImageRecord(image);
                PixelListAdapter.openImage(this, image, true, null, false, false, "finished", null, this::onBackPressed);
            } else {
                AdManager.logAdShow("clk_video_pic", image.adShowId, "rewardVideo", "reward", "pic");
                UnlockDialog d = new UnlockDialog();
                String u = image.isDaily() ? "daily" : "lock_pic";
                // The daily flag picks the dialog's source name; the callback runs only after the
                // reward.
                d.showRewardDialog(this, "pic", u, image, () -> openImageAfterReward(image), image.adShowId);
            }
            return;
        }
        if (!image.getInitImageLocalStorageFile().exists()) {
            return;
        }
        if (image.isFree() || image.isUnlock()) {
            updateImageRecord(image);
            PixelListAdapter.openImage(this, image, false, null, false, false, "finished", null, this::onBackPressed);
        } else {
            AdManager.logAdShow("clk_video_pic", image.adShowId, "rewardVideo", "reward", "pic");
            StatsManager.getInstance().recordCostTime(image.getEventName(), "click", image.getIdForEvent());
            UnlockDialog d = new UnlockDialog();
            String u = image.isDaily() ? "daily" : "lock_pic";
            d.showRewardDialog(this, "pic", u, image, () -> this.openUnlockedImage(image), image.adShowId);
        }
    }

    /**
     * Reward path for 3D pictures; it differs from the direct path only in the sixth openImage
     * argument, true here.
     */
    private void openImageAfterReward(PixelImage image) {
        updateImageRecord(image);
        PixelListAdapter.openImage(this, image, true, null, false, true, "finished", null, this::onBackPressed);
    }

    /**
     * Reward path for pictures that are not 3D, also passing true as the sixth openImage argument.
     */
    private void openUnlockedImage(PixelImage image) {
        updateImageRecord(image);
        PixelRecommendManager.getInstance().loadRecommendationsFromCategory(image);
        PixelListAdapter.openImage(this, image, false, null, false, true, "finished", null, this::onBackPressed);
    }

    /**
     * Daily pictures load recommendations from the picture itself, others from its category,
     * before the next picture opens.
     */
    private void updateImageRecord(PixelImage image) {
        if (image.isDaily()) {
            PixelRecommendManager.getInstance().loadRecommendations(image);
        } else {
            PixelRecommendManager.getInstance().loadRecommendationsFromCategory(image);
        }
    }

    /**
     * Records wrong taps as a finished session, then returns the model to the default pose;
     * showFinishPanel runs when that animation ends.
     */
    private void startFinishFlow() {
        exitRecord(true);
        Runnable showFinishUI = new Runnable() {
            @Override
            public void run() {
                showFinishPanel();
            }
        };
        animateTransformThen(showFinishUI);
    }

    private void reportPause() {
        StatsManager.getInstance().flushIfDue(pixelImage.getIdForEvent());
    }

    /**
     * editing picks which analytics logs the back tap: the coloring page while editing, the finish
     * page otherwise.
     */
    private void reportExit() {
        if (!editing) {
            FinishColoringAnalytics.logClickBack();
        } else {
            ColoringPageAnalyze.clickBack();
        }
    }

    private void countWrongClick(int colorId) {
        wrongClickCount++;
    }

    /**
     * For fully filled pictures, called from onCreated: places the model at scale 0.9 over
     * frameLayout and points the renderer at the divider's box right away. It then posts
     * ShowBackButtonTask with centerY for later layout changes.
     */
    private void prepareRendering() {

        View dividerView = binding.dividerView;
        glView.getY();
        dividerView.getWidth();
        dividerView.getHeight();
        glView.getHeight();
        float centerY = binding.frameLayout.getY() + binding.frameLayout.getHeight() / 2.0f;
        float translateY = ((glView.getHeight() * 0.5f) - centerY) / (float) glView.getWidth();

        //最初初始化变换到相应位置
        renderer.setPixelObjUseOutsideBackground(true);
        renderer.setBackgroundTextureVisible(true);
        TransformState state = renderer.getTransformStat();
        state.scale = 0.9f;
        state.translateY = translateY;
        renderer.setTransform(state);
        Rect rect = new Rect();
        // The divider's box is dividerView's position shifted by frameLayout's position.
        rect.left = (int) (binding.dividerView.getX() + binding.frameLayout.getX());
        rect.top = (int) (binding.dividerView.getY() + binding.frameLayout.getY());
        rect.right = rect.left + binding.dividerView.getWidth();
        rect.bottom = rect.top + binding.dividerView.getHeight();
        renderer.setShowRect(rect, glView.getWidth(), glView.getHeight(), -1, 200L);
        // Posting hands the view work to the UI thread; a delay of 0 still waits for the current
        // UI work to end.
        binding.frameLayout.postDelayed(new ShowBackButtonTask(this, centerY), 0L);
    }


    /**
     * Fades the bottom bar in over 300 ms, wires ivShare, ivGo and imageFrame, and builds the
     * reward text on a pool thread.
     */
    final void showActionButtons() {
        View.OnClickListener listener = new ButtonClickListener();
        binding.bottomLayout.setAlpha(0f);
        binding.bottomLayout.setVisibility(View.VISIBLE);
        binding.bottomLayout.animate().alpha(1).setDuration(300).start();
        binding.ivShare.setOnClickListener(listener);
        binding.ivGo.setOnClickListener(listener);
        binding.imageFrame.setOnClickListener(view -> onExitClick(view));
        ThreadPools.executor.submit(() -> loadRewardText());
    }

    /**
     * If showInterstitialAd returns false, the zoom runs at once; otherwise it waits for the ad to
     * close and is posted to the main thread.
     */
    private void showFinishAd() {
        if (!AdManager.showInterstitialAd("enterEdit", "finish_coloring_page", new AdListener() {
            @Override
            public void onAdClose(String placement) {
                super.onAdClose(placement);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        zoomToPixelArea();
                    }
                });
            }
        }, pixelImage.getIdForEvent())) {
            zoomToPixelArea();
        }
    }

    /**
     * Non-VIP users get the banner 400 ms later. VIP users get no banner container: the palette
     * drops its bottom margin, and the touch area and renderer get a 66 dp bottom padding, e.g.
     * 182 px at density 2.75 (181.5 plus 0.5, truncated).
     */
    private void showEditBanner() {
        bannerVisible = true;
        boolean hide = PurchaseManager2.getInstance().isVip();
        binding.containerLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (!hide) {
            binding.containerLayout.postDelayed(this::showBannerAd, 400L);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.recyclerPalette.getLayoutParams();
            params.bottomMargin = 0;
            binding.recyclerPalette.setLayoutParams(params);
            AdManager.hideBanner("editBanner");
            int paddingPx = (int) (66 * getResources().getDisplayMetrics().density + 0.5f);
            touchController.setPaddingBottom(paddingPx);
            Runnable paddingTask = new Runnable() {
                @Override
                public void run() {
                    renderer.setPixelDrawablePaddingBottom(paddingPx);
                }
            };
            // The renderer's padding is applied on the GL thread.
            glView.queueEvent(paddingTask);
        }
    }

    private void showBannerAd() {
        AdManager.showBanner("editBanner", binding.containerLayout);
    }

    /**
     * Fades frameLayout in and hands the divider's box to the renderer on the GL thread. With two
     * or more recommendations, rootLayout slides in from the right and the buttons follow after
     * 500 ms; otherwise rootLayout is hidden and the buttons come after 100 ms.
     */
    private void showRecommendList() {
        binding.frameLayout.setVisibility(View.VISIBLE);
        Animation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(300);
        binding.frameLayout.startAnimation(alphaAnim);
        Rect rect = new Rect();
        rect.left = (int) (binding.dividerView.getX() + binding.frameLayout.getX());
        rect.top = (int) (binding.dividerView.getY() + binding.frameLayout.getY());
        rect.right = rect.left + binding.dividerView.getWidth();
        rect.bottom = rect.top + binding.dividerView.getHeight();

        Runnable setRectTask = new Runnable() {
            @Override
            public void run() {
                renderer.setShowRect(rect, renderer.getWidth(), renderer.getHeight(), -1, 300L);
            }
        };
        glView.queueEvent(setRectTask);

        List<PixelImage> imgs = recommendImages;
        if (imgs != null && imgs.size() >= 2) {
            binding.rootLayout.setVisibility(View.VISIBLE);
            // Starting at contentLayout's width places rootLayout off to the right when the slide
            // begins.
            int w = binding.contentLayout.getWidth();
            Animation animation = new TranslateAnimation(w, 0, 0, 0);
            animation.setDuration(300);
            animation.setInterpolator(new OvershootInterpolator());
            binding.rootLayout.startAnimation(animation);
            handler.postDelayed(() -> showActionButtons(), 500L);
        } else {
            binding.rootLayout.setVisibility(View.GONE);
            handler.postDelayed(() -> showActionButtons(), 100L);
        }
    }

    /**
     * Needs two or more recommendations; it builds the placeholder, takes one ad session id for
     * both thumbnails and binds the first two. With fewer it returns false and binds nothing.
     */
    private boolean setupRecommendImages() {
        List<PixelImage> imgs = recommendImages;
        if (imgs.size() < 2) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the placeholder at its own pixel size, and with filtering off it
        // scales with hard pixel edges.
        options.inScaled = false;

        placeholder = new BitmapDrawable(App.context.getResources(), BitmapFactory.decodeResource(App.context.getResources(), R.drawable.ic_place_holder, options));
        placeholder.setFilterBitmap(false);
        adShowId = AdManager.getAdSessionId();
        bindThumbnail(imgs.get(0), binding.pixelImageMain);
        bindThumbnail(imgs.get(1), binding.pixelImagePreview);
        binding.pixelImageMain.setOnClickListener(view -> {
            onRecommendFirstClick(imgs, view);
        });
        binding.pixelImagePreview.setOnClickListener(view -> {
            onRecommendSecondClick(imgs, view);
        });
        return true;
    }

    /**
     * A tap counts only while rootLayout is shown; it is hidden when there are too few
     * recommendations and by ShowBackButtonTask.
     */
    private void onRecommendFirstClick(List<PixelImage> imgs, View view) {
        if (binding.rootLayout.getVisibility() == View.VISIBLE) {
            onImageClick(imgs.get(0));
        }
    }

    private void onRecommendSecondClick(List<PixelImage> imgs, View view) {
        if (binding.rootLayout.getVisibility() == View.VISIBLE) {
            onImageClick(imgs.get(1));
        }
    }

    /**
     * Shares the picture's display image plus a store link through the system chooser; the
     * read-URI flag lets the receiving app open the file. The stats and tracker calls come after
     * the try, so they run even when the chooser could not start.
     */
    private void shareImage() {
        reportShareEvent();
        File file = pixelImage.getDisplayImageLocalStorageFile();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, ContextUtils.getFileUri(App.context, file));
            String str = "https://play.google.com/store/apps/details?id=" + App.getAppPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, str);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsManager.getInstance().recordCostTime("pic_finish", "share_pic", pixelImage.getIdForEvent());
        AnalyticsTracker.getInstance().trackShare(pixelImage.getId());
    }

    /**
     * Request code 1; when granted, onPermissionsGranted runs the save.
     */
    private void checkStoragePermission() {
        StoragePermissionHelper.Companion helper = StoragePermissionHelper.Companion;
        if (helper.hasStoragePermission(App.context)) {
            saveImageToGallery();
        } else {
            String permission = helper.getStoragePermission();
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.tip_no_permission), 1, permission);
        }
    }

    /**
     * The copy runs on a new thread and is named with the current time in milliseconds plus
     * ".png"; the toast is posted to the main handler once the save call returns.
     */
    private void saveImageToGallery() {
        reportDownloadEvent();
        File imageFile = pixelImage.getDisplayImageLocalStorageFile();

        new Thread() {
            @Override
            public void run() {
                StatsManager.getInstance().recordCostTime("pic_finish", "download_pic", pixelImage.getIdForEvent());
                MediaSaver.saveImageFileWithPermission(Pixel3DActivity.this, binding.contentLayout, imageFile, System.currentTimeMillis() + ".png", null);
                App.mainHandler.post(() -> showSavedToast());
            }

            private void showSavedToast() {
                ToastUtils.makeText(App.context, R.string.saved, Toast.LENGTH_SHORT).show();
            }

        }.start();
        AnalyticsTracker.getInstance().trackDownload(pixelImage.getId());
    }

    private void onExitClick(View view) {
        exitPage();
    }

    /**
     * Called once every region has been filled. Editing controls are hidden, and recommendImages
     * is loaded before setupRecommendImages reads it. The finish animation waits until the save
     * ends.
     */
    @Override
    public void onComplete() {
        DailyPuzzle.completePuzzle();
        colorManager.hide();
        toolManager.hideViews();
        binding.recyclerPalette.setVisibility(View.INVISIBLE);
        // Touch stays off until zoomToPixelArea sets the touch rectangle and enables it again.
        touchController.disable();
        binding.colorProgress.setVisibility(View.GONE);
        autoScaler.hideButton();
        setPanelVisible((recommendImages = PixelRecommendManager.getInstance().drainPending()).size() >= 2);
        setupRecommendImages();
        reportFinishEvents();
        editing = false;
        binding.imageView.setVisibility(View.GONE);
        AdManager.hideBanner("editBanner");
        DailyRewardManager.getInstance().incrementTodayPicCount();
        DailyTaskManager.getInstance().onPixelFinished(pixelImage.getId(), pixelImage.isDaily());
        UserTagAnalytics.incrementFinishCount(pixelImage.getId());
        AnalyticsTracker.getInstance().trackFinish(pixelImage.getPaintType(), pixelImage.getId());
        PreferenceUtils.putBoolean("key_edit_first_image", true);
        PicCostTracker.reportCostsAsync(pixelImage.getId());
        saveStateThen(() -> startFinishFlow());
    }

    /**
     * Renderer callback once its data is ready; it sets a 128 dp bottom padding, e.g. 384 px at
     * density 3 (384.5 truncated). Editing pictures get the palette, progress and tools when
     * paletteReady is false, plus touch and the banner. Fully filled pictures get the final layout
     * through prepareRendering.
     */
    @Override
    public void onCreated(boolean paletteReady, List<ColorRegion> list) {
        final int paddingPx = (int) (128 * getResources().getDisplayMetrics().density + 0.5f);
        renderer.setPixelDrawablePaddingBottom(paddingPx);

        if (!fullFill) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (binding.loadingView.getVisibility() == View.VISIBLE) {
                        binding.loadingView.setVisibility(View.GONE);
                    }
                    if (!firstReady) {
                        DailyPuzzle.recordPuzzle(pixelImage);
                        if (BitColorABTestManager.getInstance().autoMagnify2()) {
                            // Queued on the GL thread so the renderer treats the next tap as a
                            // scale gesture, when the A/B flag asks for it.
                            glView.queueEvent(() -> enableForceScale());
                        }
                    }
                    firstReady = true;
                    // When not editing, as after completion, only the padding is applied.
                    if (!editing) {
                        touchController.setPaddingBottom(paddingPx);
                        return;
                    }
                    // Marked dirty so leaving saves at least once after the renderer is ready.
                    dirty.set(true);
                    if (!paletteReady) {
                        colorManager.setRegions(list);
                        autoScaler.showRepositionButton(() -> {
                            onRepositionDone();
                        });
                        binding.colorProgress.setMax(colorManager.getTotalCount());
                        // The progress bar stays hidden until at least one region is filled.
                        if (colorManager.getFilledCount() > 0) {
                            binding.colorProgress.setVisibility(View.VISIBLE);
                            binding.colorProgress.setProgress(colorManager.getFilledCount());
                        } else {
                            binding.colorProgress.setVisibility(View.GONE);
                        }
                        toolManager.bind(new ColorSelectCallback());
                    }
                    touchController.setPaddingBottom(paddingPx);
                    touchController.enable();
                    if (!bannerVisible) {
                        showEditBanner();
                    }
                }

                private void enableForceScale() {
                    renderer.setForceHandleNextClickToScale(true);
                }

                private void onRepositionDone() {
                    stopAnalyzing();
                }
            });
        } else {
            // A fully filled picture has nothing to save.
            dirty.set(false);
            prepareRendering();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editing = false;
                    colorManager.hide();
                    binding.frameLayout.setVisibility(View.VISIBLE);
                    binding.colorProgress.setVisibility(View.GONE);
                    touchController.setPaddingBottom(paddingPx);
                }
            });
        }
    }

    /**
     * Any grant, whatever its request code, leads straight to the gallery save.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        saveImageToGallery();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app settings dialog; a plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; only the request code matters.
        if (requestCode == 16061) {
            saveImageToGallery();
        }
    }

    /**
     * Unsaved progress is written first, and the activity closes once the save ends.
     */
    @Override
    public void onBackPressed() {
        if (dirty.get()) {
            saveStateThen(new Runnable() {
                @Override
                public void run() {
                    exitRecord(false);
                    Pixel3DActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(
                this,
                R.layout.activity_edit_3d
        );
        glView = binding.glView;
        handler = new Handler();
        // Registered before any early finish, so the unregister in onDestroy matches on every
        // path.
        EventBus.getDefault().register(this);
        if (!parseIntent()) {
            finish();
            DebugConfig.logDebugMessage("输入参数有误");
            return;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower
        // 16, so 0x30000 is ES 3.0 and ES 3.1 (0x30001) passes too.
        final boolean supportEs2 = configurationInfo.reqGlEsVersion >= 0x30000;
        if (!supportEs2) {
            // 不支持es3.0,必崩,直接报错不进去
            ToastUtils.makeText(App.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            glReady = false;
            finish();
            return;
        }
        fullFill = pixelImage.isFullFill();
        AssetPaths.preparePlyFile(pixelImage);
        // 没有下载.显示下载进度
        if (!pixelImage.getInitImageLocalStorageFile().exists()) {
            // 加载并隐藏GLSurfaceView
            glView.setVisibility(View.GONE);
            binding.loadingView.setVisibility(View.VISIBLE);
            // "test_pool" uses the delayed form of the same download-then-setup call.
            if (fromSource.equals("test_pool")) {
                binding.loadingView.downloadThenRunDelayed(pixelImage, handler, new Runnable() {
                    @Override
                    public void run() {
                        setupGlView(pixelImage);
                    }
                });
            } else {
                binding.loadingView.downloadThenRun(pixelImage, handler, new Runnable() {
                    @Override
                    public void run() {
                        setupGlView(pixelImage);
                    }
                });
            }
        } else {
            binding.loadingView.setVisibility(View.GONE);
            setupGlView(pixelImage);
        }
    }

    /**
     * Builds the renderer and its controllers and starts the GL view. It runs from onCreate or
     * after a download, so it returns if the activity is already closing. If a stored record for
     * the id exists, it replaces the copy from the intent.
     */
    void setupGlView(PixelImage image) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        PixelImage ct = PixelImage.createFromHttpDAOById(App.context, image.getId());
        if (ct != null) {
            this.pixelImage = ct;
        }
        // The renderer calls back into this activity through onCreated, and into TouchCallback for
        // taps and animation state.
        renderer = new MyRenderer(this, this, new TouchCallback());

        renderer.setData(AssetPaths.getPlyFile(pixelImage), AssetPaths.getFillAreaFile(pixelImage));
        colorManager = ColorPaletteController.create(binding.recyclerPalette, binding.shadowView, pixelImage, this);
        autoScaler = new RepositionController(this, binding.ivSave, glView, renderer);
        String adShowId = AdManager.getAdSessionId();
        // Stored counts default to 2; if either count is 0, a reward show is tracked with this
        // session id.
        if (PreferenceUtils.getInt2("key_bucket_count", 2) == 0 || PreferenceUtils.getInt2("key_bomb_count", 2) == 0) {
            AdManager.trackRewardShow(adShowId, "rewardVideo", "void");
        }
        toolManager = new ThingController(this, adShowId, pixelImage);
        // 初始化GLSurfaceView
        glView.setVisibility(View.VISIBLE);
        // Matches the ES 3 context that the factory below creates.
        glView.setEGLContextClientVersion(3);
        glView.setEGLConfigChooser(new EglConfigChooser());
        // Creates the context with EGL_CONTEXT_CLIENT_VERSION set to 3. The list ends with EGL_NONE.
        // The renderer is told on destroy whether or not eglDestroyContext succeeds.
        glView.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
            private int clientVersionAttr = EGL14.EGL_CONTEXT_CLIENT_VERSION;

            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                int[] attrib_list = new int[]{clientVersionAttr, 3, EGL10.EGL_NONE};
                return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display,
                                       EGLContext context) {
                if (!egl.eglDestroyContext(display, context)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("display:").append(display).append(" context: ").append(context);
                }
                renderer.onEglContextDestroy();
            }
        });
        // From here on, onPause and onResume drive the GL view.
        glReady = true;
        glView.setRenderer(renderer);
        // Continuous mode redraws every frame, so queued renderer changes show up without a
        // requestRender call.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        touchController = new TouchController(glView, renderer);
        glView.setOnTouchListener(touchController);
        dirty.set(false);
        // A full picture logs the "finished" type, stays out of editing and shows an interstitial
        // unless the user is VIP or came from an unlock.
        if (fullFill) {
            trackPageType(false);
            setPanelVisible(false);
            editing = false;
            if (!PurchaseManager2.getInstance().isVip() && !fromUnlock) {
                AdManager.showInterstitialAd("enterEdit", "finish_coloring_page2", null, pixelImage.getIdForEvent());
            }
        } else {
            // Editing sessions start analytics and a hint counter.
            initAnalyzer(isRestart);
            editing = true;
            hintHelper = new ClickCounter();
        }
        // The back arrow logs the exit like a back tap, then goes through onBackPressed, which
        // saves first when dirty.
        binding.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportExit();
                onBackPressed();
            }
        });
        WindowUtils.setImmersiveMode(getWindow());
    }

    /**
     * Returns false when there is no intent, the picture JSON fails to parse, or the parsed
     * picture has no id; the extras read here are the ones launch writes.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        String imgObj;
        if (intent == null) {
            return false;
        }
        imgObj = intent.getStringExtra("pixelImage");
        try {
            pixelImage = JsonUtils.fromJson(imgObj, PixelImage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        fromSource = intent.getStringExtra("from");
        fromExtra = intent.getStringExtra("fromExtra");
        isRestart = intent.getBooleanExtra("isRestart", false);
        fromUnlock = intent.getBooleanExtra("fromUnlock", false);
        return pixelImage.getId() != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glReady) {
            // While dirty, glView.onPause waits for the save's follow-up, so the GL view pauses
            // only after the save ends.
            if (dirty.get()) {
                saveStateThen(new Runnable() {
                    @Override
                    public void run() {
                        glView.onPause();
                        exitRecord(false);
                    }
                });
            } else {
                glView.onPause();
            }
        }
        // The banner is taken down on pause, and bannerVisible is cleared so showEditBanner runs
        // again.
        if (editing) {
            AdManager.hideBanner("editBanner");
            bannerVisible = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glReady) {
            glView.onResume();
        }
        // The banner comes back only for an editing session whose renderer has reported ready at
        // least once.
        if (editing && firstReady) {
            showEditBanner();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stats are flushed on stop only while editing.
        if (editing) {
            reportPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (colorManager != null) {
            colorManager.hide();
        }
        // Drops the finish steps, reward text and button tasks still posted to handler, so none of
        // them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // renderer is null when setupGlView never ran, as when the download did not finish or the
        // ES check failed.
        MyRenderer mr = renderer;
        if (mr != null) {
            mr.onActivityDestroy();
        }
    }

    /**
     * Receives renderer events; UI work moves to the UI thread, while wrong taps, the first
     * auto-scale and the tool calls run on the calling thread.
     */
    private class TouchCallback implements NCallback {

        @Override
        public void onAnimStateChanged(int state) {
            // 100 is the only state that runs pendingAction; other values are ignored.
            if (state == 100) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingAction != null) {
                            Runnable action = pendingAction;
                            pendingAction = null;
                            action.run();
                        }
                    }
                });
            }
        }

        @Override
        public void onColorWrongClick(int colorId) {
            countWrongClick(colorId);
        }

        @Override
        public void onTouchStateChanged(int touchState) {
            // touchState 1 vibrates for 100 ms, 3 and 4 both reset the reposition controller's
            // saved transform, and other values do nothing.
            if (touchState == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VibrationHelper.getInstance().vibrate(100L);
                    }
                });
            } else if (touchState == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        autoScaler.resetSavedTransform();
                    }
                });
            } else if (touchState == 4) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        autoScaler.resetSavedTransform();
                    }
                });
            }
        }

        @Override
        public void onFirstTouchAutoScaleFired() {
            reportFirstAutoScale();
        }

        @Override
        public void onColorFilled(final int colorId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hintHelper != null) {
                        hintHelper.increment();
                    }
                    dirty.set(true);
                    snapshotNeeded.set(true);
                    ColorRegion region = (ColorRegion) colorManager.getRegions().get(colorId);
                    region.filledCount++;
                    colorManager.onColorApplied(region, toolManager.getMode());
                    // While editing, progress appears on the first fill and tracks the filled
                    // count, and the first fill also records the start of coloring.
                    if (editing) {
                        if (binding.colorProgress.getVisibility() == View.GONE) {
                            binding.colorProgress.setVisibility(View.VISIBLE);
                        }
                        binding.colorProgress.setProgress(colorManager.getFilledCount());
                        reportStartColoring();
                    }
                }
            });
        }

        @Override
        public void onThingsUsed(final int thingId) {
            toolManager.consumeThing(thingId);
        }

        @Override
        public boolean ensureThingsEnable(final int thingType) {
            return toolManager.useThing(thingType);
        }
    }

    /**
     * Passes tool and palette choices to the renderer, whose color index is regionId minus 1, e.g.
     * regionId 5 selects index 4; -1 clears the selection.
     */
    private class ColorSelectCallback implements ThingController.ThingListener {

        @Override
        public void applyBean(ColorRegion bean) {
            ColorRegion targetBean = colorManager.getAdapter().selectRegion(bean);
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // A null region from the adapter selects -1.
                    if (targetBean == null) {
                        renderer.scheduleSelectColorByIndex(-1);
                    } else {
                        renderer.scheduleSelectColorByIndex(targetBean.regionId - 1);
                    }
                }
            });
        }

        @Override
        public ColorRegion pickBean() {
            return colorManager.getCurrentRegion();
        }

        private void applyThingMode(int mode) {
            renderer.scheduleSelectColorByIndex(-1);
            renderer.setThingMode(mode);
        }

        @Override
        public void setThingMode(int mode) {
            // Modes 1 and 2 clear both the palette and renderer selection before switching; mode 3
            // keeps the selection; other modes are ignored.
            if (mode == 1 || mode == 2) {
                colorManager.getAdapter().clearSelection();
                glView.queueEvent(() -> applyThingMode(mode));
            } else if (mode == 3) {
                glView.queueEvent(() -> setThingMode2(mode));
            }
        }

        private void setThingMode2(int mode) {
            renderer.setThingMode(mode);
        }
    }

    /**
     * ivShare leads to the permission check and gallery save, ivGo to the share sheet; each logs
     * its click first.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == binding.ivShare) {
                trackDownloadClick();
                checkStoragePermission();
            } else if (view == binding.ivGo) {
                trackShareClick();
                shareImage();
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. The event's count is compared with each
     * thumbnail's position in its group, the key bindThumbnail gave the download, and a match
     * rebinds that thumbnail now that the file exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleteEvent(DownloaderCompletedEvent numHolder) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        List<PixelImage> tmp = recommendImages;
        if (tmp == null || tmp.size() < 2) {
            return;
        }
        // image绑定
        int index = numHolder.getCount();
        {
            PixelImage image = tmp.get(0);
            if (image.getPositionInGroup() == index) {
                bindThumbnail(tmp.get(0), binding.pixelImageMain);
            }
        }
        {
            PixelImage image = tmp.get(1);
            if (image.getPositionInGroup() == index) {
                bindThumbnail(tmp.get(1), binding.pixelImagePreview);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditColorChangeEvent(ModelHolder modelHolder) {
        int newColor = modelHolder.model.regionId - 1;
        renderer.scheduleSelectColorByIndex(newColor);
        if (toolManager != null) {
            toolManager.switchMode(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingViewExitClick(FinishEvent finishEvent) {
        reportExit();
        onBackPressed();
    }
}
