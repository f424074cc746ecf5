/*
 * Loads a coloring theme in the background, shows it in a SceneView above a horizontal list of its
 * elements, and handles taps, progress updates and save or share requests. onCreate parses the
 * theme JSON from the intent and calls loadScene, which runs ThemeLoadTask on a pool thread and
 * passes the result to showScene on the main thread. Scene taps go through onSceneTap, which opens
 * a share screen or a prepare dialog for the tapped element. Coloring results arrive over EventBus
 * in onSceneObjChanged, which updates progress, unlocks linked elements and queues UI work until
 * the activity is resumed. A completed theme plays a zoom, reveal and shine sequence that ends in
 * a reward dialog.
 */
package com.minovex.sandbox.ui.scene;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieDrawable;

import achieve.AnalyticsTracker;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.permission.StoragePermissionHelper;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;
import com.minovex.sandbox.utils.anal.ThemeAnalytics;
import com.minovex.sandbox.utils.base.JsonUtils;

import app.ui.binding.SceneScreenBinding;

import app.core2.DebugConfig;

import app.dialog.DailyRewardDialog;
import app.dialog.PrepareColorDialog;

import app.model.PixelSnapshot;
import app.model.ThemeProgressEvent;

import app.export.ImageSharer;
import app.export.MediaSaver;

import app.core.VibrationHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;


import model.LoadedElement;
import model.LoadedTheme;

import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.pixel.recommend.PixelRecommendManager;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import scene.LogUtils;
import scene.SceneAnalytics;
import scene.SceneHitTester;
import scene.SceneRenderer;

import app.theme.SceneElementAdapter;
import app.theme.ThemeLoadTask;
import app.theme.ThemeProgressPrefs;

import threads.ThreadPools;

import toast.ToastUtils;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SceneActivity extends BaseActivity
        implements SceneTouchListener.OnSceneTapListener, EasyPermissions.PermissionCallbacks {
    /**
     * This reusable buffer is passed to isInsideScene, and its x and y are then read as scene
     * coordinates, so a tap allocates no new point.
     */
    private final PointF tempPoint = new PointF();
    SceneScreenBinding binding;
    private Handler handler;
    private boolean resumed;
    /**
     * Holds the pending background load so releaseResources can cancel it; showScene clears it
     * once a result arrives.
     */
    private Future<LoadedTheme> loadTask;
    /**
     * This is the Rx subscription waiting on loadTask; releaseResources disposes it so showScene
     * is not called after the screen is gone.
     */
    private Disposable disposable;
    /**
     * Holds actions that arrived while the activity was not resumed; onResume posts them to the
     * handler in order and then empties the list.
     */
    List<Runnable> pendingActions;
    /**
     * True while the scene is already finished or the trophy intro is playing; while it is set,
     * taps on empty space do not count toward the guide hint.
     */
    private boolean animating;
    private String fromSource;
    /**
     * Taken from the "isAuto" extra; when true, the guide hint plays the loading Lottie instead of
     * pointing at an element.
     */
    private boolean autoGuide;
    /**
     * Set when showGuideIfNeeded runs; dismissGuide clears it and records the guide as shown.
     */
    private boolean guideShowing;
    /**
     * Counts consecutive taps that hit no element; the third one calls tryShowGuideHint, which
     * sets it back to 0.
     */
    private int missCount = 0;
    /**
     * Blocks overlapping exports; it is cleared by the save callbacks, the share callback, or a
     * failed render.
     */
    private boolean saving;
    private SceneElementAdapter adapter;
    private PrepareColorDialog tipDialog;

    private void loadScene(ThemeJsonData data) {
        ThemeLoadTask task = new ThemeLoadTask(data);
        Future<LoadedTheme> future = ThreadPools.backgroundExecutor.submit(task);

        Observable.fromCallable(new Callable<LoadedTheme>() {
            @Override
            public LoadedTheme call() throws Exception {
                try {
                    // Blocks this Rx thread until the load task finishes. A cancelled load returns
                    // null, which RxJava 2 reports as an error, so it ends in showScene(null) like
                    // a failed load, unless the subscription is already disposed.
                    return future.get();
                } catch (CancellationException e) {
                    return null;
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<LoadedTheme>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any load failure is shown as "no data", and the screen closes.
                        showScene(null);
                    }

                    @Override
                    public void onNext(LoadedTheme loadedItem) {
                        showScene(loadedItem);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so releaseResources can dispose the subscription before a result
                        // arrives.
                        disposable = d;
                    }
                });

        loadTask = future;

        // The guide pointer and the loading Lottie are set up while the load runs; the Lottie only
        // plays later, from tryShowGuideHint in auto mode.
        com.airbnb.lottie.LottieDrawable drawable = SceneHitTester.createGuideAnimation();
        binding.sceneView.setGuideLottieDrawable(drawable);

        binding.lottieLoading.setImageAssetsFolder("lot/scene_guide2/images");
        binding.lottieLoading.setAnimation("lot/scene_guide2/data.json");
        binding.lottieLoading.setRepeatCount(LottieDrawable.INFINITE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showScene(LoadedTheme item) {
        // Loading is done, so both handles are dropped; releaseResources then has nothing to
        // cancel.
        binding.editLoadingView.setVisibility(View.GONE);
        loadTask = null;
        disposable = null;

        // A null item means the load failed or was cancelled.
        if (item == null) {
            Toast.makeText(App.application, R.string.tip_no_data, Toast.LENGTH_SHORT).show();
            releaseResources();
            finish();
            return;
        }

        int finishedCount = 0;
        for (LoadedElement ii : item.elements) {
            // Unlocked elements that have never been stamped get the current time; an element
            // already stamped keeps its value.
            if (!ii.locked && ii.timestamp == 0) {
                ii.timestamp = System.currentTimeMillis();
            }
            if (ii.pixelImage.isFullFill()) {
                finishedCount++;
            }
        }
        // Collections.sort is stable, so unlocked elements keep their loaded order ahead of the
        // locked ones.
        Collections.sort(item.elements, (o1, o2) -> compareSceneItems(o1, o2));

        SceneAnalytics.reportThemePicsShown(item);

        ThemeAnalytics.showTheme(item.id, fromSource);

        adapter = new SceneElementAdapter(this, item);
        binding.recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.textTertiary.setText(item.name);
        binding.progressBar.setMax(item.elements.size());
        binding.progressBar.setProgress(finishedCount);
        binding.textSecondary.setText(finishedCount + "/" + item.elements.size());

        // When progress equals total, the theme is complete: the trophy layout with save and share
        // replaces the element list.
        if (item.progress == item.total) {
            binding.ivClose.setImageResource(R.drawable.trophy_theme);
            binding.rootLayout.setVisibility(View.VISIBLE);
            binding.constraintContent.setVisibility(View.GONE);

            binding.ivCenter.setOnClickListener(this::onTrophySaveClick);
            binding.ivRight.setOnClickListener(this::onTrophyShareClick);

            binding.viewBackground.setBackground(null);
            binding.viewBackground.setBackgroundColor(Color.WHITE);

        } else {
            binding.ivClose.setImageResource(R.drawable.gift_theme);
            binding.rootLayout.setVisibility(View.GONE);
            binding.constraintContent.setVisibility(View.VISIBLE);

            binding.viewBackground.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_theme_bottom));
        }

        binding.sceneView.setSceneObj(item);
        binding.sceneView.setImage(item.background.bitmap);
        // Lets the user zoom the scene up to 16x.
        binding.sceneView.setMaxScale(16);
        binding.sceneView.initScene();
        binding.sceneView.setSceneTouchListener(new SceneTouchListener(this));

        // An already finished scene drops the gray background and sets animating so missed taps
        // trigger no hint. Otherwise the first-time guide is scheduled after 1200 ms on the
        // handler, which releaseResources clears.
        if (binding.sceneView.sceneObj.isFinished()) {
            binding.sceneView.setBackgroundGray(false);
            animating = true;
        } else {
            animating = false;

            handler.postDelayed(this::showGuideIfNeeded, 1200);
        }
    }

    /**
     * Puts unlocked elements before locked ones and orders locked elements by newest timestamp
     * first; for example, locked stamps 100 and 200 give Long.compare(200, 100) = 1, so 200 sorts
     * first. Two unlocked elements compare equal and keep their order.
     */
    private static int compareSceneItems(LoadedElement o1, LoadedElement o2) {
        if (o1.locked && !o2.locked) {
            return 1;
        }
        if (!o1.locked && o2.locked) {
            return -1;
        }
        if (o1.locked && o2.locked) {
            return Long.compare(o2.timestamp, o1.timestamp);
        }
        return 0;
    }

    private void onSceneItemTapped(LoadedElement item) {
        ThemeAnalytics.clickPic(item.id);
        SceneAnalytics.reportThemePicClick(binding.sceneView.sceneObj.id, item.id);
        VibrationHelper.getInstance().vibrateTap();
        // A fully colored element goes straight to the share screen; any other element opens the
        // prepare dialog, whose confirm action opens the editor.
        if (item.pixelImage.isFullFill()) {
            PixelRecommendManager.getInstance().clearPending();
            FullActivity.startShare(this, item.pixelImage, false, "scene", R.anim.fade_in, false, null);
        } else {
            // Ignores the tap while a prepare dialog is already open, so quick repeated taps
            // cannot stack dialogs.
            if (tipDialog != null && tipDialog.isShowing()) {
                return;
            }
            tipDialog = new PrepareColorDialog(this, item.id, item.pixelImage,
                    () -> {
                        openFullScene(item);
                    });
            tipDialog.show();
            ThemeAnalytics.showChooseDialog(item.id);
        }
    }

    private void onUnlockDone(LoadedElement dotItem, boolean themeUnlock) {
        // Finishing the whole theme starts the trophy intro; otherwise only the tapped element
        // plays its hint animation.
        if (themeUnlock) {
            AnalyticsTracker.getInstance().logThemeUnlock(binding.sceneView.sceneObj.id);
            ThemeAnalytics.finish(binding.sceneView.sceneObj.id);
            prepareIntroZoom();
        } else {
            showTileHint(dotItem);
        }
    }

    private void refreshProgress(List<LoadedElement> items) {
        // Uses the same ordering as showScene, so elements unlocked by the latest event move into
        // the unlocked group.
        Collections.sort(items, (o1, o2) -> compareSceneItemsForList(o1, o2));
        int finishedCount = 0;
        for (LoadedElement ii : items) {
            if (ii.pixelImage.isFullFill()) {
                finishedCount++;
            }
        }
        adapter.refresh(items);
        // The progress bar animates to the new count, and the icon switches to the trophy once
        // theme progress reaches total.
        binding.progressBar.setProgress(finishedCount, true);
        binding.textSecondary.setText(finishedCount + "/" + items.size());

        if (binding.sceneView.sceneObj.progress == binding.sceneView.sceneObj.total) {
            binding.ivClose.setImageResource(R.drawable.trophy_theme);
        } else {
            binding.ivClose.setImageResource(R.drawable.gift_theme);
        }
    }

    /**
     * Reached from a failed load, onBackPressed and onDestroy, so it can run more than once; the
     * null checks make the cancel and dispose steps happen only once.
     */
    private void releaseResources() {
        // Drops every pending callback, including a scheduled showGuideIfNeeded.
        handler.removeCallbacksAndMessages(null);

        if (loadTask != null) {
            // Passing true lets the cancel interrupt the pool thread that is still loading.
            loadTask.cancel(true);
            loadTask = null;
        }

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        if (binding != null) {
            binding.sceneView.hideGuide();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies the same rule as compareSceneItems, for re-sorting after progress events.
     */
    private static int compareSceneItemsForList(LoadedElement o1, LoadedElement o2) {
        if (o1.locked && !o2.locked) {
            return 1;
        }
        if (!o1.locked && o2.locked) {
            return -1;
        }
        if (o1.locked && o2.locked) {
            return Long.compare(o2.timestamp, o1.timestamp);
        }
        return 0;
    }

    /**
     * Save passes false and share passes true to requestExportPermission; the onGuide handlers
     * below do the same for the trophy layout shown after the intro.
     */
    private void onTrophySaveClick(View view) {
        ThemeAnalytics.clickDownload(binding.sceneView.sceneObj.id);
        requestExportPermission(false);
    }

    private void onTrophyShareClick(View view) {
        ThemeAnalytics.clickShare(binding.sceneView.sceneObj.id);
        requestExportPermission(true);
    }

    private void showGuideIfNeeded() {
        // The preference flag limits the guide to the first time it is needed. guideShowing is set
        // even when tryShowGuideHint finds no element to point at.
        if (ThemeProgressPrefs.getInstance().isGuideShown()) {
            return;
        }

        tryShowGuideHint();
        guideShowing = true;
    }

    private void openFullScene(LoadedElement item) {
        ThemeAnalytics.clickColorChoose(item.id);

        // Clears the pending recommendation and opens the editor for this element; the coloring
        // result comes back as a PixelSnapshot event.
        PixelRecommendManager.getInstance().clearPending();
        FullActivity.startEditImage(this, null, "scene", binding.sceneView.sceneObj.id, false, false, item.pixelImage);
    }

    private void onGuideSaveClick(View view) {
        ThemeAnalytics.clickDownload(binding.sceneView.sceneObj.id);
        requestExportPermission(false);
    }

    private void onGuideShareClick(View view) {
        ThemeAnalytics.clickShare(binding.sceneView.sceneObj.id);
        requestExportPermission(true);
    }

    private void showTileHint(LoadedElement dotItem) {
        // Restarting hintProgress at 0 and invalidating makes SceneView redraw the hint from the
        // beginning.
        dotItem.hintProgress = 0f;
        dotItem.showHint = true;
        binding.sceneView.invalidate();
    }

    private void prepareIntroZoom() {
        // Setting animating stops empty-tap hints during the intro. The intro runs
        // prepareIntroZoom, resetZoom, playIntro, startReveal, showGuideDialog, startShine and
        // then the reward dialog; pan and zoom stay off until the shine ends.
        animating = true;
        showTrophyLayout();
        binding.sceneView.post(new Runnable() {
            @Override
            public void run() {
                binding.sceneView.setPanEnabled(false);
                binding.sceneView.setZoomEnabled(false);
                binding.sceneView.resetZoom(new Runnable() {
                    @Override
                    public void run() {
                        playIntro();
                    }
                });
            }
        });
    }

    private void showGuideDialog() {
        // The dialog is built up front but shown only after the shine finishes, posted back to the
        // view's thread together with re-enabling pan and zoom.
        DailyRewardDialog rewardDialog = new DailyRewardDialog(this);
        binding.sceneView.startShine(new Runnable() {
            @Override
            public void run() {
                binding.sceneView.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.sceneView.setPanEnabled(true);
                        binding.sceneView.setZoomEnabled(true);
                        rewardDialog.show();
                    }
                });
            }
        });
    }

    private void requestExportPermission(boolean share) {
        StoragePermissionHelper.Companion companion = StoragePermissionHelper.Companion;
        // With permission already granted, the export runs at once; otherwise the result comes
        // back through onRequestPermissionsResult.
        if (companion.hasStoragePermission(App.application)) {
            exportScene(share);
        } else {
            // Code 12 means save and 13 means share. They must match the codes checked in
            // onPermissionsGranted() once permission is granted.
            int requestCode = share ? 13 : 12;
            String[] perms = {companion.getStoragePermission()};
            EasyPermissions.requestPermissions(this, getString(R.string.tip_no_permission),
                    requestCode, perms);
        }
    }

    private boolean tryShowGuideHint() {
        // Resets the miss counter, so another three empty taps are needed before the next hint.
        missCount = 0;

        LoadedElement item = SceneHitTester.findObjectNearCenter(binding.sceneView);
        if (item != null) {
            DebugConfig.logDebugMessage("guide -> " + item.layerName);

            // In auto mode the loading Lottie plays and the guide is recorded as shown right away;
            // otherwise a pointer is drawn at the element's center. The method returns true only
            // when that pointer is shown.
            if (autoGuide) {
                binding.lottieLoading.setVisibility(View.VISIBLE);
                binding.lottieLoading.playAnimation();
                ThemeProgressPrefs.getInstance().markGuideShown();
                return false;
            } else {
                Point point = SceneHitTester.findCenterPoint(item);
                if (point != null) {
                    binding.sceneView.showGuide(point);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the action now if the activity is resumed, otherwise queues it for onResume. Updates
     * from events that arrive while the editor is open are therefore applied once the user
     * returns.
     */
    private void runWhenResumed(Runnable run) {
        if (resumed) {
            run.run();
        } else {
            pendingActions.add(run);
        }
    }

    private void exportScene(boolean share) {
        // Only one export can run at a time; a second request just shows a "busy" toast.
        if (saving) {
            ToastUtils.makeText(App.application, R.string.tip_doing, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadedTheme theme = binding.sceneView.sceneObj;

        saving = true;
        new Thread() {
            @Override
            public void run() {
                Bitmap saveBitmap = null;
                try {
                    // The scene is rendered off the main thread; an OutOfMemoryError leaves the
                    // bitmap null, which leads to the "no data" branch.
                    saveBitmap = SceneRenderer.renderScene(theme);
                } catch (OutOfMemoryError error) {
                }
                if (saveBitmap != null) {
                    if (!share) {
                        MediaSaver.saveBitmapWithPermission(SceneActivity.this, (ViewGroup) binding.getRoot(), saveBitmap, null, new MediaSaver.SaveCallback() {
                            @Override
                            public void onSaveFailed() {
                                saving = false;
                            }

                            @Override
                            public void onPermissionDenied2() {
                                saving = false;
                            }

                            @Override
                            public void onSaveSucceeded() {
                                saving = false;
                            }
                        });
                        App.mainHandler.post(() -> showSavedToast());
                    } else {
                        ImageSharer.shareBitmap(SceneActivity.this, saveBitmap, true, 100,
                                aBoolean -> resetSaving(aBoolean));
                    }
                } else {
                    // The render failed and no callback will come, so the flag is cleared here.
                    saving = false;
                    App.mainHandler.post(() -> showNoDataToast());
                }
            }

            private void resetSaving(Boolean aBoolean) {
                saving = false;
            }

            private static void showSavedToast() {
                ToastUtils.makeText(App.application, R.string.saved_2, Toast.LENGTH_SHORT).show();
            }

            private static void showNoDataToast() {
                ToastUtils.makeText(App.application, R.string.tip_no_data, Toast.LENGTH_SHORT).show();
            }
        }.start();
    }

    /**
     * Switches to the same completed layout as showScene, but makes the save and share buttons
     * visible and wires them to the onGuide handlers.
     */
    private void showTrophyLayout() {
        binding.rootLayout.setVisibility(View.VISIBLE);
        binding.constraintContent.setVisibility(View.GONE);

        binding.viewBackground.setBackground(null);
        binding.viewBackground.setBackgroundColor(Color.WHITE);

        showTrophyButtons();
    }

    private void showTrophyButtons() {
        binding.ivCenter.setVisibility(View.VISIBLE);
        binding.ivRight.setVisibility(View.VISIBLE);

        binding.ivCenter.setOnClickListener(this::onGuideSaveClick);
        binding.ivRight.setOnClickListener(this::onGuideShareClick);
    }

    public static void launch(Context context, ThemeJsonData screen, String source, boolean isAuto) {
        Intent intent = new Intent(context, SceneActivity.class);
        // The theme is passed as JSON under "data"; onCreate finishes the activity if that extra
        // is missing.
        intent.putExtra("data", JsonUtils.toJson(screen));
        intent.putExtra("from", source);
        intent.putExtra("isAuto", isAuto);
        context.startActivity(intent);
    }

    public void dismissGuide() {
        // Records the guide as shown only if showGuideIfNeeded displayed it; the pointer is hidden
        // in every case.
        if (guideShowing) {
            guideShowing = false;
            ThemeProgressPrefs.getInstance().markGuideShown();
        }
        binding.sceneView.hideGuide();
    }

    @Override
    public void onSceneTap(SceneView view, float tapX, float tapY) {
        // Taps outside the scene are ignored; otherwise tempPoint holds the scene coordinates used
        // for the hit test.
        if (!view.isInsideScene(tapX, tapY, tempPoint)) {
            return;
        }

        LoadedElement item = view.findItemAt(tempPoint.x, tempPoint.y);
        if (item == null) {
            // Empty taps count only when no intro or guide is active; for example, three misses in
            // a row show a hint and the counter restarts at 0.
            if (!animating && !guideShowing) {
                missCount++;
                if (missCount == 3) {
                    tryShowGuideHint();
                }
            }
            return;
        }

        // A hit on an element stops the auto-guide Lottie, hides the guide and resets the miss
        // count before the tap is handled.
        if (binding.lottieLoading.getVisibility() == View.VISIBLE) {
            binding.lottieLoading.cancelAnimation();
            binding.lottieLoading.setVisibility(View.GONE);
        }

        dismissGuide();
        missCount = 0;
        LogUtils.logEvent(item.layerName);
        onSceneItemTapped(item);
    }

    // permissions denied
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Opens the app settings dialog only when a permission is permanently denied; an ordinary
        // denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            (new AppSettingsDialog.Builder(this)).build().show();
        }
    }

    // permissions granted
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Maps the request code back to save or share, matching the codes used in
        // requestExportPermission.
        if (requestCode == 12) {
            exportScene(false);
        } else if (requestCode == 13) {
            exportScene(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity; sceneObj can still be null if the load never
        // completed, which is why it is checked.
        super.onBackPressed();

        LoadedTheme item = binding.sceneView.sceneObj;
        if (item != null) {
            ThemeAnalytics.clickBack(item.id);
        }
        releaseResources();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is inflated before the intent checks, so every early finish() happens with
        // views already set.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scene);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        handler = new Handler();
        pendingActions = new LinkedList<>();

        String json = intent.getStringExtra("data");
        if (json == null) {
            finish();
            return;
        }
        // Defaults to false when the extra is absent.
        autoGuide = intent.getBooleanExtra("isAuto", false);
        fromSource = intent.getStringExtra("from");

        ThemeJsonData screen = JsonUtils.fromJson(json, ThemeJsonData.class);
        // The loading view stays visible until showScene hides it.
        binding.editLoadingView.setVisibility(View.VISIBLE);
        loadScene(screen);
        // Registers for PixelSnapshot events; releaseResources unregisters.
        EventBus.getDefault().register(this);

        binding.ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button behaves like the system back button, including analytics and
                // cleanup.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        // Each queued action is posted rather than run inline, so it runs after onResume returns,
        // in the order it was queued.
        if (!pendingActions.isEmpty()) {
            for (Runnable run : pendingActions) {
                handler.post(run);
            }
            pendingActions.clear();
        }
    }

    /**
     * With BACKGROUND mode, greenrobot EventBus calls this off the main thread, so view work is
     * handed to runOnUiThread at the end.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSceneObjChanged(PixelSnapshot item) {
        LoadedTheme sceneObj = binding.sceneView.sceneObj;
        boolean themeUnlocked = false;
        LoadedElement finishedItem = null;
        boolean valueChanged = false;
        int itemEarn = 0;
        boolean fullFilled = false;
        for (LoadedElement ii : sceneObj.elements) {
            // Finds the element whose pixel image id matches the snapshot title; at most one
            // element is updated because of the break.
            if (ii.pixelImage.getId().equals(item.title)) {
                ii.bitmap = item.preview;
                itemEarn = item.order;
                ii.filledCount = item.image.getTotalCount() - item.image.getRemainingCount();
                ii.pixelImage = item.image;
                fullFilled = ii.pixelImage.isFullFill();
                // Tops up a finished element's earned count; for example, totalCount 100,
                // filledCount 97 and order 5 give itemEarn 8 and filledCount 100, and item.order
                // is rewritten to 8.
                if (ii.pixelImage.isFullFill()) {
                    // 填满时，加足数
                    if (ii.filledCount != ii.totalCount) {
                        itemEarn += ii.totalCount - ii.filledCount;
                        ii.filledCount = ii.totalCount;
                        item.order = itemEarn;
                    }
                }
                finishedItem = ii;
                break;
            }
        }

        // Increments the per-theme finished counter stored in preferences.
        if (fullFilled) {
            int finishedCount = ThemeProgressPrefs.getInstance().getFinishedCount(binding.sceneView.sceneObj.id);
            ThemeProgressPrefs.getInstance().saveFinishedCount(binding.sceneView.sceneObj.id, ++finishedCount);
        }

        // finishedItem is never null here, because fullFilled is only set inside the matching
        // branch.
        if (fullFilled) {
            themeUnlocked = true;
            for (LoadedElement ii : sceneObj.elements) {
                if (ii.locked) {
                    // A locked element unlocks when its related element matches the element just
                    // finished. Any element still locked when the loop reaches it keeps the theme
                    // incomplete, even one unlocked in this same pass.
                    if (finishedItem.id.equals(ii.relatedElement.id)) {
                        ii.locked = false;
                        ii.unlocking = true;
                        ii.unlockProgress = 0;
                        ii.unlockRotation = 90;
                        ii.timestamp = System.currentTimeMillis();
                        binding.sceneView.postInvalidate();
                    }
                    themeUnlocked = false;
                } else if (!ii.pixelImage.isFullFill()) {
                    themeUnlocked = false;
                }
            }
        }

        // Theme progress grows by the earned count; once the theme is unlocked, progress is forced
        // to total, for example 95 of 100 becomes 100.
        if (itemEarn != 0) {
            valueChanged = true;
            sceneObj.progress += itemEarn;
        }
        if (themeUnlocked) {
            if (sceneObj.progress != sceneObj.total) {
                sceneObj.progress = sceneObj.total;
            }
        }
        if (valueChanged) {
            // A ThemeProgressEvent is posted only when something was earned, but the progress is
            // saved on every event.
            EventBus.getDefault().post(new ThemeProgressEvent(sceneObj.id, sceneObj.total, sceneObj.progress));
        }

        ThemeProgressPrefs.getInstance().saveProgress(binding.sceneView.sceneObj.id,
                binding.sceneView.sceneObj.progress);

        // Copies into effectively final locals so the lambdas below can capture them.
        LoadedTheme st = sceneObj;
        boolean progressChanged = valueChanged;
        boolean fullFilledFinal = fullFilled;
        LoadedElement itemFinal = finishedItem;
        boolean unlockFinal = themeUnlocked;
        // Hops to the main thread and skips the work once the activity is finishing or destroyed.
        // The progress refresh is queued before the unlock action, so it runs first.
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) {
                if (progressChanged) {
                    runWhenResumed(() -> refreshProgressFor(st));
                }
                if (fullFilledFinal) {
                    runWhenResumed(() -> onPieceAction(itemFinal, unlockFinal));
                }
            }
        });
    }

    private void refreshProgressFor(LoadedTheme sceneObj) {
        refreshProgress(sceneObj.elements);
    }

    private void onPieceAction(LoadedElement itemUnlocked, boolean unlock) {
        onUnlockDone(itemUnlocked, unlock);
    }

    private void playIntro() {
        // Posts to the view so the reveal starts after the zoom reset finishes; when the reveal
        // ends, the reward sequence is posted next.
        binding.sceneView.post(new Runnable() {
            private void showGuideAfterReveal() {
                binding.sceneView.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuideDialog();
                    }
                });
            }

            @Override
            public void run() {
                binding.sceneView.startReveal(new Runnable() {
                    @Override
                    public void run() {
                        showGuideAfterReveal();
                    }
                });
            }
        });
    }
}
