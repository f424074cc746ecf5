/*
 * Runs the pixel coloring edit screen. It reads the image from the fragment arguments, waits 400
 * ms, then either binds the stored image to EditImageView or shows a loading view until a
 * LoadingCompletedEvent arrives. Setup then builds the toolbar, the tool buttons and the color
 * list. Taps and EventBus events (fill finished, color changed, touch mode changed, billing) keep
 * tool states, the color list, sound and analytics in step. For non-premium users a reward box is
 * offered on a 150 second cycle. Back or completing the image zooms out, renders a preview bitmap
 * and writes the fill areas and display image off the main thread before finishing or opening the
 * next screen, with the `saving` flag keeping saves from overlapping.
 */
package com.minovex.sandbox.ui.edit;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.imageevent.ImageEventTracker;
import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.BlurUtils;
import com.minovex.sandbox.util.common.DensityUtil;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.util.common.ScreenUtil;
import storage.IoUtils;
import com.minovex.sandbox.util.analytics.Analytics;
import com.minovex.sandbox.util.render.PixelImageRenderer;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.ad.AdLimitEvent;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ad.SimpleAdListener;
import com.minovex.sandbox.common.abtest.BitColorABTestComplexManager;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.event.ActivityFinishEvent;
import com.minovex.sandbox.common.event.AdsRequestEvent;
import com.minovex.sandbox.common.event.BillingSucceedEvent;
import com.minovex.sandbox.common.event.BonusCategoryEvent;
import com.minovex.sandbox.common.event.BucketCountChangedEvent;
import com.minovex.sandbox.common.event.ColorChangedEvent;
import com.minovex.sandbox.common.event.CompletedMarkEvent;
import com.minovex.sandbox.common.event.EditColorChangedEvent;
import com.minovex.sandbox.common.event.EditGuideDoneEvent;
import com.minovex.sandbox.common.event.ImageCompletedEvent;
import com.minovex.sandbox.common.event.LoadingCompletedEvent;
import com.minovex.sandbox.common.event.NumberFillFinishedEvent;
import com.minovex.sandbox.common.event.OpenNextEvent;
import com.minovex.sandbox.common.event.SingleFillColorEvent;
import com.minovex.sandbox.common.event.TouchModeChangedEvent;
import com.minovex.sandbox.common.manager.PurchaseManager;
import app.core.MusicPlayer;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.DialogHelper;
import com.minovex.sandbox.common.widget.PixelNumberFlipView;
import com.minovex.sandbox.common.widget.pixel.PixelView;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleAnimationListener;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.state.EditState;
import com.minovex.sandbox.ui.edit.widget.DoubleClickGuideView;
import com.minovex.sandbox.ui.edit.widget.EditGoodsView;
import com.minovex.sandbox.ui.edit.widget.EditGuideDialog;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.edit.widget.EditLoadingView;
import com.minovex.sandbox.ui.edit.widget.EditPixelPreviewView;
import com.minovex.sandbox.ui.edit.widget.EditTipDialog;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.setting.RateHelper;

import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditImageFragment extends BaseFragment {
    /**
     * Image shown in imageMask while the edit view is not yet visible. It is static, so it is
     * cleared in onDestroyView so the class does not hold the drawable after the view is gone.
     */
    public static Drawable previewDrawable;
    private Activity activity;
    private ViewGroup rootView;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;
    private ViewGroup adBannerLayout;
    private RelativeLayout toolbarLayout;
    private ImageView imageMask;
    /**
     * Set to true only at the end of a successful setupPixelImage; while false, saveAndExit just
     * finishes without rendering or saving anything.
     */
    private boolean loaded;
    private ImageView zoomButton;
    /**
     * Guards saveState and saveAndExit against running twice. It is set to true before a save
     * starts and reset by the background thread in saveState or by handleSaved after
     * saveAndNavigate.
     */
    private boolean saving;
    private EditImageView editImageView;
    /**
     * Full image data reread through createFromHttpDAOById; it holds the color list, fill counts
     * and times and is what gets rendered and written back, while pixelImage is the argument copy
     * stored through LocalPixelDataManager.
     */
    private PixelImage loadedPixelImage;
    private PixelImage pixelImage;
    private PixelNumberFlipView numberFlipView;
    /**
     * Cleared in onStop, so the first fill after the screen comes back starts the image event
     * tracker again.
     */
    private boolean fillStarted;
    private String transitionName;
    private String fromSource;
    private boolean isRestart;
    private boolean autoZoomEnabled;
    private RecyclerView colorRecyclerView;
    private EditImageColorAdapter colorAdapter;
    private EditPixelPreviewView pixelPreviewView;
    private LottieAnimationView animationView;
    /**
     * Start of the current 150000 ms reward box wait; reset by resetRewardTimer each time a box is
     * hidden or a load fails.
     */
    private long rewardTimestamp;
    private EditGoodsView bucketView;
    private EditGoodsView tipView;
    private EditGoodsView bombView;
    private CheckBox previewCheckBox;
    /**
     * True between onStart and onStop; reward box analytics are logged only while it holds.
     */
    private boolean visible = true;
    private PixelZoomListener zoomListener = new PixelZoomListener();

    private DoubleClickGuideView doubleClickGuide;
    private boolean doubleClickGuideEnabled;
    /**
     * Time of the last shown color-change interstitial; changeColorShowAd only tries again once
     * more than two minutes have passed since it.
     */
    private long lastColorAdTime;
    private EditLoadingView loadingView;
    /**
     * Computed once in onCreateView by updateColorAdFlag; when true, a finished number flips to a
     * check mark and the color adapter is told not to animate.
     */
    private boolean showAdsOnColorChange = false;
    /**
     * Time of the latest onResume; activeDuration sums the earlier resumed spans, and saveAndExit
     * adds the current span to report the total time on screen.
     */
    private long resumeTime;
    private long activeDuration;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context as an Activity; showEditTipDialog builds its dialog from it.
        activity = (Activity) context;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the image JSON and the source and restart flags from the arguments, then starts
        // both the reward timer and the color ad timer at creation time.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pixelImage = JsonUtil.fromJson(getArguments().getString("pixel_image"), PixelImage.class);
            transitionName = getArguments().getString("transitionName");
            fromSource = getArguments().getString("from");
            isRestart = getArguments().getBoolean("isRestart");
        }
        rewardTimestamp = System.currentTimeMillis();
        // Both timers share the creation time, so the first reward box comes after 150 s and the
        // first color-change ad after two minutes.
        lastColorAdTime = rewardTimestamp;
        // The double-click guide defaults to on and is switched off for good the first time
        // showDoubleClickGuide shows it.
        doubleClickGuideEnabled = PrefsUtil.getBoolean("key_show_double_click_guide", true);
        Analytics.logEvent(Analytics.CATEGORY_EDIT, Analytics.ACTION_EDIT, "show",
                buildEventBundle(pixelImage.getId(), fromSource, isRestart, pixelImage));
        // A restarted image resets its entry in the image event tracker before any fill is
        // recorded.
        if (isRestart) {
            ImageEventTracker.getInstance().restart(pixelImage.getIdForEvent());
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered per view and unregistered in onDestroyView, so the @Subscribe handlers only
        // run while the views they touch exist.
        EventBus.getDefault().register(this);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_edit_image, container, false);

        imageMask = rootView.findViewById(R.id.imageMask);
        doubleClickGuide = rootView.findViewById(R.id.view_double_click_point);
        loadingView = rootView.findViewById(R.id.view_edit_loading);
        // The shared transition name is set only above API level 22; older devices just show the
        // mask image.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            imageMask.setTransitionName(transitionName);
        }
        // The mask shows the handed-over preview until onZoomStart or showSavePreview changes it.
        imageMask.setImageDrawable(previewDrawable);

        // loadImage runs 400 ms later on the main thread; until then only the mask image is on
        // screen.
        rootView.postDelayed(this::loadImage, 400);

        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        // initAdBanner changes the layout params of bottomLayout and contentLayout, so both must
        // be found before this call.
        initAdBanner();
        updateColorAdFlag();
        return rootView;
    }

    /**
     * Shows an entry interstitial unless the user is premium, came from "video_unlock" or the
     * image has its daily show box set. A colored image whose local colored file is missing waits
     * in loadingView until loadingCompleted; otherwise the image is reread now and set up at once.
     */
    private void loadImage() {
        if (!PurchaseManager.getInstance().isPremium() && !"video_unlock".equals(fromSource)
                && !pixelImage.getDailyShowBox()) {
            // show ad
            AdManager.showInterstitial(getActivity(), "enterEdit", "enter_edit", null, pixelImage.getIdForEvent());
        }

        if (pixelImage.isColored() && !pixelImage.getColoredImageLocalStorageFile().exists()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setPixelImage(pixelImage);
        } else {
            loadingView.setVisibility(View.GONE);
            PixelImage newPixelImage = PixelImage.createFromHttpDAOById(getContext(), pixelImage.getId());
            setupPixelImage(newPixelImage);
        }
    }

    /**
     * Builds the whole edit UI for a freshly read image. It returns early if the fragment is gone
     * or the read failed, which leaves loaded false so back only finishes. The order matters:
     * initBottomBar creates colorAdapter and tipView, which the later steps use.
     */
    private void setupPixelImage(PixelImage newPixelImage) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }
        if (newPixelImage == null) {
            return;
        }

        // init pixel image and tool bar
        this.loadedPixelImage = newPixelImage;

        // Runs before initBottomBar hands loadedPixelImage to the color adapter.
        this.loadedPixelImage.generateColorList();

        initToolbar();

        initBottomBar();

        // Any exception while binding aborts setup before loaded is set, so saving never runs on a
        // half-built screen.
        try {
            editImageView = rootView.findViewById(R.id.image);

            editImageView.bind(loadedPixelImage, zoomListener);

            // In daily pixel click mode the view starts in touch mode 3 and the bucket and bomb
            // tools are hidden.
            if (BitColorABTestComplexManager.isDailyPixelClick()) {
                setDailyTouchMode();
            }
            // The view starts with the adapter's selected color and its tip number, so the first
            // fill and the first tip use the same color as the list.
            PixelColor initSelectedColor = colorAdapter.getSelectedColor();
            editImageView.setCurColor(initSelectedColor.getLastColor());
            editImageView.setTipNumber(initSelectedColor.getTipNumber());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Analytics.logEvent(Analytics.EVENT_IMAGE_READY);

        Activity activity = FragmentUtils.findActivity(rootView);
        // First edit for this user: the guide is shown (except in daily mode) and the auto zoom
        // flag from the A/B test decides whether the image starts zoom-only. The reward box is
        // then scheduled by onEditGuideDoneEvent instead of here.
        if (!PrefsUtil.getBoolean("key_new_user_edit_guide", false) && activity != null) {
            if (!BitColorABTestComplexManager.isDailyPixelClick()) {
                showEditGuide(activity, false);
            }
            // new user: auto zoom in depends on AB test
            autoZoomEnabled = BitColorABTestManager.getInstance()
                    .getBoolean("new_user_auto_zoom_in", "group");
            // PixelZoomListener clears this zoom-only mode on the first real scale change, and its
            // onTouchDown runs the auto zoom once.
            editImageView.setOnlyEnableZoom(autoZoomEnabled);
        } else {
            scheduleRewardVideo();
        }

        // tip always checked
        tipView.setCheckState(true);

        // From here on saveAndExit renders and saves instead of just finishing.
        loaded = true;

        Analytics.logEvent(Analytics.CATEGORY_EDIT, Analytics.ACTION_EDIT, "loaded",
                buildEventBundle(pixelImage.getId(), fromSource, isRestart, pixelImage));
    }

    private void initToolbar() {
        // Sets up the top bar with back and help, then slides it in from above its own height to 0
        // over 600 ms.
        toolbarLayout = rootView.findViewById(R.id.toolbarLayout);
        numberFlipView = rootView.findViewById(R.id.pixelNumberFlip);
        View.OnClickListener clickListener = this::onToolbarClick;
        toolbarLayout.findViewById(R.id.back).setOnClickListener(clickListener);
        if (BitColorABTestComplexManager.isDailyPixelClick()) {
            // In daily mode help is hidden; the click listener is still attached but cannot be
            // reached.
            toolbarLayout.findViewById(R.id.help).setVisibility(View.GONE);
        }
        toolbarLayout.findViewById(R.id.help).setOnClickListener(clickListener);
        toolbarLayout.setTranslationY(-toolbarLayout.getHeight());
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarLayout.animate().translationY(0).setDuration(600).start();
        pixelPreviewView = rootView.findViewById(R.id.pixelImagePreview);
        animationView = rootView.findViewById(R.id.animation_view);
        // The reward box starts at zero scale; showRewardBox later grows it to full size.
        animationView.setScaleX(0);
        animationView.setScaleY(0);
    }

    private void onToolbarClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                saveAndExit(true);
                break;
            case R.id.help:
                showEditGuide(getActivity(), true);
                break;
            default:
                break;
        }
    }

    private void initBottomBar() {
        // The preview checkbox state comes from prefs (default on) but stays disabled until
        // zooming passes the preview threshold, see PixelZoomListener.
        previewCheckBox = bottomLayout.findViewById(R.id.previewCB);
        previewCheckBox.setChecked(PrefsUtil.getBoolean("key_preview_enable", true));
        zoomListener.setPreviewVisible(previewCheckBox.isChecked());

        previewCheckBox.setOnCheckedChangeListener(this::onPreviewToggled);
        previewCheckBox.setEnabled(false);

        zoomButton = bottomLayout.findViewById(R.id.zoomToSmall);
        zoomButton.setOnClickListener(this::onZoomToggleClick);

        bucketView = bottomLayout.findViewById(R.id.bucketView);
        tipView = bottomLayout.findViewById(R.id.tipView);
        bombView = bottomLayout.findViewById(R.id.bombView);

        // 1: bucket, 2: tip, 3: bomb
        bucketView.refresh(1);
        tipView.refresh(2);
        bombView.refresh(3);

        // bucket and tip and bomb button
        View.OnClickListener onClickListener = this::onGoodsClick;
        bucketView.setOnClickListener(onClickListener);
        tipView.setOnClickListener(onClickListener);
        bombView.setOnClickListener(onClickListener);

        colorRecyclerView = bottomLayout.findViewById(R.id.recyclerView);
        // Color list adapter; it is also the source of the selected color, pending-change state
        // and stashed selection used across this class.
        colorAdapter = new EditImageColorAdapter(fromSource, isRestart);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(layoutManager);

        // Spacing: 17 dp before the first and after the last item, 9 dp after every other item.
        // With three items the offsets are 17/9, 0/9 and 0/17; a single item gets 17 on both
        // sides.
        int edge = DensityUtil.dp2px(App.context, 17);
        colorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                outRect.left = pos == 0 ? edge : 0;
                outRect.right = pos == parent.getAdapter().getItemCount() - 1 ? edge
                        : DensityUtil.dp2px(App.context, 9);
            }
        });
        colorAdapter.setImages(loadedPixelImage, pixelImage);
        colorRecyclerView.setAdapter(colorAdapter);
        // Lets the pool keep up to 20 recycled views of view type 9999.
        colorRecyclerView.getRecycledViewPool().setMaxRecycledViews(9999, 20);

        ((DefaultItemAnimator) colorRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The bar starts twice its height below its position and slides up over 600 ms;
        // onImageFinished slides it back out the same way.
        bottomLayout.setTranslationY(bottomLayout.getHeight() * 2);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.animate().translationY(0).setDuration(600).start();
    }

    private void onPreviewToggled(CompoundButton buttonView, boolean isChecked) {
        // enable preview for zoomed image
        zoomListener.setPreviewVisible(isChecked);
        // Persisted so the next edit session opens with the same preview choice.
        PrefsUtil.putBoolean("key_preview_enable", isChecked);
        if (isChecked) {
            Analytics.logEvent(Analytics.CATEGORY_EDIT, "Thumbnail", "on");
        } else {
            Analytics.logEvent(Analytics.CATEGORY_EDIT, "Thumbnail", "off");
        }
    }

    private void onZoomToggleClick(View view) {
        // Threshold is a third of the max scale: with max 9, a scale of 4 (above 3) zooms out and
        // switches to the amplify icon, while a scale of 2 zooms in.
        if (editImageView.getScale() > editImageView.getMaxScale() / 3) {
            // show zoom icon
            zoomButton.setImageResource(R.drawable.bucket_amplification);
            hideToolbarAndZoomOut(null);
            Analytics.logEvent(Analytics.CATEGORY_EDIT, "zoom_click", "out");
        } else {
            zoomButton.setImageResource(R.drawable.bucket_narrow);
            // call zoom in
            zoomIn();
            Analytics.logEvent(Analytics.CATEGORY_EDIT, "zoom_click", "in");
        }
    }

    private void onGoodsClick(View v) {
        switch (v.getId()) {
            case R.id.bucketView:
                useBucketOrBomb(true);
                break;
            case R.id.tipView:
                // Tip flow: logs the id and count, offers a reward video when the count is used
                // up, otherwise zooms to the next tip and spends one tip.
                Analytics.logEvent(Analytics.EVENT_TIP, "id", pixelImage.getId());

                // Missing key counts as 2 tips.
                int tipCount = PrefsUtil.getInt("key_tip_count", 2);
                Analytics.logEvent(Analytics.EVENT_TIP, "count", String.valueOf(tipCount));

                // Non-premium users with no tips get the reward dialog; the "video" or "no_video"
                // log follows its boolean result, and the tap ends here either way.
                if (tipCount <= 0 && !PurchaseManager.getInstance().isPremium()) {
                    if (DialogHelper.showRewardDialog(getActivity(), "tips_0", pixelImage,
                            EditImageFragment::grantTipGoods)) {
                        Analytics.logEvent(Analytics.EVENT_TIP, "click", "video");
                    } else {
                        Analytics.logEvent(Analytics.EVENT_TIP, "click", "no_video");
                    }
                    return;
                }
                // A tip is spent only when zoomToTip returns true; premium users are never
                // charged.
                if (editImageView.zoomToTip()) {
                    Analytics.logEvent(Analytics.EVENT_TIP, "click", "available");
                    if (!PurchaseManager.getInstance().isPremium()) {
                        PrefsUtil.putInt("key_tip_count", tipCount - 1);
                    }
                    // Lets onBucketCountChangedEvent redraw all three counts.
                    EventBus.getDefault().post(new BucketCountChangedEvent());
                    if (BitColorABTestManager.getInstance().getBoolean("bucket_and_bomb_with_color_selected")) {
                        // With this A/B flag on, using a tip drops back to normal touch mode 0.
                        editImageView.setTouchMode(0);
                    }
                }
                break;
            case R.id.bombView:
                useBucketOrBomb(false);
                break;
            default:
                break;
        }
    }

    /**
     * Reward for the tip dialog: two tips through the middle argument of addGoods, where giveGoods
     * passes bucket first and bomb last.
     */
    private static void grantTipGoods() {
        ColoringRestrictionChecker.addGoods(0, 2, 0);
        EventBus.getDefault().post(new BucketCountChangedEvent());
    }

    /**
     * Non-premium users get the banner after 400 ms. Premium users get no banner, bottomLayout
     * loses its bottom margin and contentLayout's margin shrinks by the banner height, for example
     * 110 px minus a 50 px banner leaves 60 px. It runs again on BillingSucceedEvent, so a
     * purchase removes the banner during the session.
     */
    private void initAdBanner() {
        adBannerLayout = rootView.findViewById(R.id.adBanner);
        adBannerLayout.setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);

        if (!PurchaseManager.getInstance().isPremium()) {
            adBannerLayout.postDelayed(this::loadBannerAd, 400);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            lp.bottomMargin = 0;
            bottomLayout.setLayoutParams(lp);
            AdManager.destroyAd("editBanner");

            lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            lp.bottomMargin =
                    (int) (getResources().getDimension(R.dimen.edit_content_default_margin_bottom)
                                    - getResources().getDimension(R.dimen.banner_ad_height));
            contentLayout.setLayoutParams(lp);
        }
    }

    private void loadBannerAd() {
        AdManager.showBanner(getActivity(), "editBanner", pixelImage.getIdForEvent());
    }

    /**
     * Shared handler for the bucket (true) and bomb (false) tools. It picks the pref key, dialog
     * name, reward counts, goods view and touch mode from the flag. Touch mode toggles: a checked
     * tool goes back to mode 0, an unchecked one switches to 1 or 2.
     */
    private void useBucketOrBomb(boolean isBucket) {
        if (isBucket) {
            Analytics.logEvent(Analytics.EVENT_BUCKET, "id", pixelImage.getId());
        } else {
            Analytics.logEvent(Analytics.EVENT_BOMB, "id", pixelImage.getId());
        }
        boolean hasVideo = false;
        String countKey = isBucket ? "key_bucket_count" : "key_bomb_count";
        String goodsName = isBucket ? "bucket_0" : "bomb_0";
        String event = isBucket ? Analytics.EVENT_BUCKET : Analytics.EVENT_BOMB;
        int bucketCount = isBucket ? 2 : 0;
        int bombCount = isBucket ? 0 : 2;
        EditGoodsView goodsView = isBucket ? bucketView : bombView;
        // 1: bucket mode, 2: bomb mode
        int touchMode = isBucket ? 1 : 2;

        // Out of goods and not premium: the reward dialog offers two of this tool through
        // giveGoods, and hasVideo is set.
        if (PrefsUtil.getInt(countKey, 2) <= 0 && !PurchaseManager.getInstance().isPremium()) {
            hasVideo = true;
            if (DialogHelper.showRewardDialog(getActivity(), goodsName, pixelImage,
                    () -> giveGoods(bucketCount, bombCount))) {
                Analytics.logEvent(event, "click", "video");
            } else {
                Analytics.logEvent(event, "click", "no_video");
            }
        }

        // Check states are read back from editImageView in onTouchModeChangedEvent. When the
        // reward dialog was shown, a checked tool is left as it is, while an unchecked one is
        // still switched on.
        if (goodsView.isCheckState()) {
            if (!hasVideo) {
                // no selected
                editImageView.setTouchMode(0);
            }
        } else {
            editImageView.setTouchMode(touchMode);
            if (!hasVideo) {
                Analytics.logEvent(event, "click", "available");
            }
        }
    }

    /**
     * Adds the rewarded goods and asks the goods views to refresh their counts.
     */
    private static void giveGoods(int bucketCount, int bombCount) {
        ColoringRestrictionChecker.addGoods(bucketCount, 0, bombCount);
        EventBus.getDefault().post(new BucketCountChangedEvent());
    }

    @Override public void onStart() {
        super.onStart();

        visible = true;
    }

    @Override public void onStop() {
        super.onStop();

        // Clearing fillStarted makes onFillArea call tracker start again at the next fill after
        // the user returns.
        fillStarted = false;
        visible = false;

        // Pauses the image's timing in the tracker whenever the screen stops.
        ImageEventTracker.getInstance().pause(pixelImage.getIdForEvent());
    }

    /**
     * force marks a help tap ("edit_click") versus the automatic first-time guide. Either way the
     * guide is marked as seen; any exception from showing it is only logged.
     */
    private void showEditGuide(Activity activity, boolean force) {
        try {
            EditGuideDialog.show(activity, force ? "edit_click" : "edit_auto");
            PrefsUtil.putBoolean("key_new_user_edit_guide", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Premium users never get a reward box. Otherwise the reward video is preloaded, the box gets
     * its click handler, and showRewardVideo runs once 150000 ms have passed since
     * rewardTimestamp. Example: 60000 ms after the timestamp the call is posted 90000 ms later; at
     * 150000 ms or more it runs now.
     */
    private void scheduleRewardVideo() {
        if (PurchaseManager.getInstance().isPremium()) {
            return;
        }
        AdManager.loadAd("rewardVideo", new SimpleAdListener(), pixelImage.getIdForEvent());

        animationView.setOnClickListener(this::onRewardClick);

        long delta = System.currentTimeMillis() - rewardTimestamp;
        Runnable postExecute = this::showRewardVideo;
        if (delta >= 150000L) {
            postExecute.run();
        } else {
            try {
                rootView.postDelayed(postExecute, 150000L - delta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onRewardClick(View view) {
        // The box hides and a new 150 s wait starts before anything else, whether or not a video
        // is ready.
        resetRewardTimer();

        Bundle bundle = new Bundle();
        bundle.putString("id", pixelImage.getIdForEvent());
        Analytics.logEvent(Analytics.EVENT_REWARD_BOX_CLICK, "", "", bundle);

        // Only with a ready video does the click post an AdLimitEvent, carrying showEditTipDialog
        // as its callback.
        if (AdManager.isAdReady("rewardVideo")) {
            EventBus.getDefault().post(new AdLimitEvent("limit", pixelImage.getIdForEvent(), this::showEditTipDialog));
        }
    }

    private void showEditTipDialog() {
        // The callback may arrive after the fragment is gone, hence the alive check before
        // building the dialog.
        if (FragmentUtils.isAlive(this)) {
            new EditTipDialog(activity).show();
        }
    }

    /**
     * Plays the box animation if a video is ready; otherwise loads one and plays the animation on
     * the first load callback. A failed load restarts the 150 s wait.
     */
    private void showRewardVideo() {
        if (visible) {
            Analytics.logEvent(Analytics.EVENT_REWARD_BOX_READY, "id", pixelImage.getId());
        }
        if (AdManager.isAdReady("rewardVideo")) {
            playRewardAnimation();
        } else {
            AdManager.loadAd("rewardVideo", new SimpleAdListener() {
                // Both load callbacks may fire for one request; this flag lets only the first one
                // start the animation.
                private boolean handled;

                @Override public void OnAdGroupLoad(String adConfigId) {
                    tryPlayReward();
                }

                @Override public void OnAdLoad(String adConfigId) {
                    tryPlayReward();
                }

                @Override public void OnAdLoadFailed() {
                    resetRewardTimer();
                }

                private void tryPlayReward() {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    playRewardAnimation();
                }
            }, pixelImage.getIdForEvent());
        }
    }

    /**
     * Skips premium users. When App reports no activities the box is not shown and the 150 s wait
     * restarts.
     */
    private void playRewardAnimation() {
        if (PurchaseManager.getInstance().isPremium()) {
            return;
        }
        if (App.getActivityCount() == 0) {
            resetRewardTimer();
            return;
        }
        if (visible) {
            Analytics.logEvent(Analytics.EVENT_REWARD_BOX_SHOW, "id", pixelImage.getId());
        }
        // The raw box animation is set first and the box appears 100 ms later through
        // showRewardBox.
        animationView.setAnimation(R.raw.box);
        animationView.postDelayed(this::showRewardBox, 100);
    }

    private void showRewardBox() {
        animationView.setVisibility(View.VISIBLE);
        // Grows the box from zero to full scale over 700 ms, then starts its Lottie animation.
        animationView.animate().scaleX(1f).scaleY(1f).setDuration(700)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(this::playRewardBoxAnimation)
                .start();
    }

    private void playRewardBoxAnimation() {
        // Listeners are cleared first because this runs on every reward cycle; without it each
        // cycle would add another listener and fire resetRewardTimer several times.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationEnd(Animator animation) {
                resetRewardTimer();
            }

            @Override public void onAnimationCancel(Animator animation) {}

            @Override public void onAnimationRepeat(Animator animation) {}

            @Override public void onAnimationStart(Animator animation) {}
        });
        animationView.playAnimation();
    }

    /**
     * Hides and rewinds the box, restarts the clock and schedules the next cycle. Since
     * rescheduleRewardVideo runs 150000 ms after the new timestamp, scheduleRewardVideo then sees
     * a delta of about 150000 and shows the box at once or after a few milliseconds.
     */
    private void resetRewardTimer() {
        animationView.setScaleX(0);
        animationView.setScaleY(0);
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        rewardTimestamp = System.currentTimeMillis();
        try {
            rootView.postDelayed(this::rescheduleRewardVideo, 150000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rescheduleRewardVideo() {
        scheduleRewardVideo();
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBucketCountChangedEvent(BucketCountChangedEvent event) {
        // Redraws all three tools by their type codes after counts change.
        bucketView.refresh(1);
        tipView.refresh(2);
        bombView.refresh(3);
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        // On purchase the tool views are redrawn, then initAdBanner removes the banner and its
        // margins.
        if (PurchaseManager.getInstance().isPremium()) {
            if (bucketView != null) {
                bucketView.invalidate();
            }
            if (tipView != null) {
                tipView.invalidate();
            }
        }
        initAdBanner();
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouchModeChangedEvent(TouchModeChangedEvent event) {
        // Bucket and bomb check states mirror the view's current touch mode.
        bucketView.setCheckState(editImageView.isBucketMode());
        bombView.setCheckState(editImageView.isBombMode());
        // With the A/B flag off, tip is checked only when neither bucket nor bomb is active and
        // the current number still has unfilled pixels. Example: picking bucket unchecks tip, sets
        // tip number -1 and stashes the list selection; returning to normal mode restores that
        // selection and its tip number.
        if (!BitColorABTestManager.getInstance().getBoolean("bucket_and_bomb_with_color_selected", "group")) {
            tipView.setCheckState(!bucketView.isCheckState()
                    && !bombView.isCheckState()
                    && !loadedPixelImage.isFullFillByNumber(editImageView.getCurNumber()));
            if (tipView.isCheckState()) {
                if (colorAdapter.restoreSelection()) {
                    if (colorAdapter.getSelectedColor() != null) {
                        editImageView.setTipNumber(colorAdapter.getSelectedColor().getTipNumber());
                    }
                    tipView.setCheckState(true);
                }
            } else {
                editImageView.setTipNumber(-1);
                colorAdapter.stashSelection();
            }
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditColorChangedEvent(EditColorChangedEvent event) {
        // Applies the chosen color to the view, selects and highlights its number, and sets the
        // shared EditState.colorChanged flag.
        editImageView.setCurColor(event.color.getLastColor());
        editImageView.setTipNumber(event.color.getTipNumber());
        colorAdapter.selectColorByNumber(event.color.getTipNumber());
        EditState.colorChanged = true;
        editImageView.highlightNumber(event.color.getTipNumber());
        // With the A/B flag off, choosing a color leaves bucket or bomb mode: mode 0 normally,
        // mode 3 in daily pixel click mode.
        if (!BitColorABTestManager.getInstance().getBoolean("bucket_and_bomb_with_color_selected")) {
            // set touch mode: 0 normal, 3 daily pixel click
            if (!BitColorABTestComplexManager.isDailyPixelClick()) {
                editImageView.setTouchMode(0);
            } else {
                editImageView.setTouchMode(3);
            }
        }
        // scroll to current color
        LinearLayoutManager layoutManager = (LinearLayoutManager) colorRecyclerView.getLayoutManager();
        int pos = colorAdapter.indexOfTipNumber(event.color.getTipNumber());
        View view = layoutManager.findViewByPosition(pos);
        // Target x is half the screen width minus 22 dp. On a 1080 px screen at density 3 that is
        // 540 - 66 = 474, so an item laid out at left 800 scrolls by 326. An item not laid out is
        // jumped straight to that offset.
        final int offset = ScreenUtil.getScreenWidth(App.context) / 2 - DensityUtil.dp2px(App.context, 22);
        if (view != null) {
            // smooth scroll to center
            colorRecyclerView.smoothScrollBy(view.getLeft() - offset, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(pos, offset);
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditGuideDoneEvent(EditGuideDoneEvent event) {
        scheduleRewardVideo();
    }

    private void updateColorAdFlag() {
        // 需要判断 ABTest是否生效
        if (BitColorABTestManager.getInstance().getBoolean("exp_change_color_show_ads_or_not")
                && !PurchaseManager.getInstance().isPremium()) {
            showAdsOnColorChange = true;
        } else {
            showAdsOnColorChange = false;
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNumberFillFinishedEvent(NumberFillFinishedEvent event) {
        Analytics.logEvent("color_number_finished", "number", String.valueOf(editImageView.getCurNumber()));
        PixelColor pixelColor;
        boolean needAnimation;
        // In ad mode the adapter gets false for animation while needAnimation is true, so the flip
        // always plays and shows a check mark on the filled color.
        if (showAdsOnColorChange) {
            pixelColor = colorAdapter.onColorFilled(new PixelColor(event.number, event.color), false);
            needAnimation = true;
        } else {
            // Otherwise the animation runs in single color mode, under the bucket/bomb A/B flag,
            // or in daily pixel click mode, and the flip shows the next color's tip number on its
            // last color.
            needAnimation = editImageView.isSingleColorMode()
                    || BitColorABTestManager.getInstance().getBoolean("bucket_and_bomb_with_color_selected");

            needAnimation |= BitColorABTestComplexManager.isDailyPixelClick();
            pixelColor = colorAdapter.onColorFilled(new PixelColor(event.number, event.color), needAnimation);
        }
        if (!BitColorABTestComplexManager.isDailyPixelClick() && pixelColor != null && needAnimation) {
            // Double-click is off while the flip runs and comes back when the flip animation ends.
            editImageView.setNormalTouchListenerIsDoubleClick(false);
            String tipNum;
            int bgColor;
            if (showAdsOnColorChange) {
                tipNum = "✓";
                bgColor = event.color;
            } else {
                tipNum = String.valueOf(pixelColor.getTipNumber());
                bgColor = pixelColor.getLastColor();
            }

            String newNum = String.valueOf(event.number);
            numberFlipView.flip(event.color, bgColor, newNum, tipNum, new SimpleAnimationListener() {
                @Override public void onAnimationEnd(Animator animation) {
                    editImageView.setNormalTouchListenerIsDoubleClick(true);
                }
            });
        }
        MusicPlayer.getInstance().playRaw(R.raw.color_complete);
        // Whole image filled: toolbar and help hidden, tools unchecked and disabled, finish
        // analytics logged and the tracker closed. The zoom-out end then leads through
        // delayToolbarShow (300 ms) to onImageFinished.
        if (loadedPixelImage.isAllNumberFullFill()) {
            PrefsUtil.putBoolean("key_edit_first_image", true);
            rootView.findViewById(R.id.help).setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);
            hideToolbarAndZoomOut(this::delayToolbarShow);

            PrefsUtil.putBoolean("key_full_fill_image", true);
            Analytics.logEvent(Analytics.CATEGORY_EDIT, Analytics.ACTION_EDIT, "finish",
                    buildEventBundle(pixelImage.getId(), fromSource, isRestart, pixelImage));
            tipView.setCheckState(false);
            bucketView.setCheckState(false);
            tipView.setEnabled(false);
            bucketView.setEnabled(false);
            // 结束着色事件
            ImageEventTracker.getInstance().track("pic_finish", "end_coloring", pixelImage.getIdForEvent());
            ImageEventTracker.getInstance().pause(pixelImage.getIdForEvent());
            ImageEventTracker.getInstance().track("pic_cost_time", pixelImage.getIdForEvent(), null);
        }
    }

    private void delayToolbarShow() {
        // Waits 300 ms after the zoom-out before moving on to saving.
        toolbarLayout.postDelayed(this::onImageFinished, 300);
    }

    private void onImageFinished() {
        // Slides the bottom bar out, hides the banner and saves with needPreview false, which
        // later opens FullActivity.
        bottomLayout.animate().translationY(bottomLayout.getHeight() * 2).setDuration(600).start();
        adBannerLayout.setVisibility(View.GONE);
        saveAndExit(false);
        if (ColoringRestrictionChecker.getUserGroup(App.context) == 1) {
            // Logged only for user group 1 when getFullFillIdList returns 3.
            if (LocalPixelDataManager.getInstance().getFullFillIdList() == 3) {
                Analytics.logEvent("grt_1r_finish_3");
            }
        }
        // The bonus category event is posted once, when getFullFillIdList returns 2, and the pref
        // keeps it from repeating.
        if (LocalPixelDataManager.getInstance().getFullFillIdList() == 2
                && !PrefsUtil.getBoolean("key_show_bonus_category", false)) {
            PrefsUtil.putBoolean("key_show_bonus_category", true);
            EventBus.getDefault().post(new BonusCategoryEvent());
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void finish(ActivityFinishEvent event) {
        finishEdit();
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadingCompleted(LoadingCompletedEvent event) {
        loadingView.setVisibility(View.GONE);
        PixelImage newPixelImage = PixelImage.createFromHttpDAOById(getContext(), pixelImage.getId());
        if (newPixelImage != null) {
            newPixelImage.setColored(pixelImage.getColored());
        }
        setupPixelImage(newPixelImage);
    }

    private void setDailyTouchMode() {
        // 默认启用单击模式
        editImageView.setTouchMode(3);
        bucketView.setVisibility(View.GONE);
        bombView.setVisibility(View.GONE);
    }

    /**
     * Resets the listener's threshold flag, disables and hides the preview, then zooms out. The
     * toolbar slide runs after a 100 ms delay over 300 ms, and its end action calls onZoomOutEnd
     * with runnable.
     */
    private void hideToolbarAndZoomOut(Runnable runnable) {
        zoomListener.aboveThreshold = false;
        previewCheckBox.setEnabled(false);
        pixelPreviewView.setVisibility(View.GONE);
        editImageView.zoomOut(null);
        toolbarLayout.animate().setStartDelay(100).translationY(0).setDuration(300)
                .withEndAction(() -> onZoomOutEnd(runnable))
                .start();
    }

    private void onZoomOutEnd(Runnable runnable) {
        // Feeding initialScale back into the listener resets toolbar and zoom icon state to the
        // unzoomed case before the optional runnable runs.
        zoomListener.onScaleChanged(zoomListener.initialScale);
        if (runnable != null) {
            runnable.run();
        }
    }

    private void zoomIn() {
        // Marks the preview threshold as passed and tells the listener the max scale, so toolbar,
        // preview and icon follow the zoom-in.
        zoomListener.aboveThreshold = true;
        previewCheckBox.setEnabled(true);
        editImageView.zoomIn(null);
        zoomListener.onScaleChanged(editImageView.getMaxScale());
    }

    @Override public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed here and goes through saving with a preview.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit(true);
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves progress whenever the system saves instance state, for example when the app goes
        // to the background.
        super.onSaveInstanceState(outState);
        saveState();
    }

    @Override public void onResume() {
        super.onResume();
        // Each resumed span is added to activeDuration in onPause. Example: 30 s on screen, pause,
        // then 20 s more gives activeDuration 30000, and saveAndExit then reports (20000 + 30000)
        // / 1000 = 50 s.
        resumeTime = System.currentTimeMillis();
    }

    @Override public void onPause() {
        super.onPause();
        if (resumeTime > 0) {
            activeDuration += (System.currentTimeMillis() - resumeTime);
        }
    }

    /**
     * Quiet save without leaving. It skips while another save runs, before the color list exists
     * or after the fragment is gone. The full-fill flag is always stored; the heavy write happens
     * only with pending adapter changes or a modified edit layer.
     */
    private void saveState() {
        if (saving || colorAdapter == null || !FragmentUtils.isAlive(this)) {
            return;
        }

        Analytics.logEvent(Analytics.CATEGORY_EDIT, Analytics.ACTION_EDIT, "saveState");

        // save state result
        pixelImage.setFullFill(loadedPixelImage.isAllNumberFullFill());
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(pixelImage);
        if (!colorAdapter.hasPendingChange()
                && (editImageView.getEditLayer() == null || !editImageView.getEditLayer().isModified())) {
            return;
        }
        saving = true;

        // Renders the colored image, writes the fill areas as JSON, saves the display bitmap and
        // updates the stored image, then clears saving. A failed fill area write is only logged
        // and the bitmap is still saved.
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = PixelImageRenderer.render(loadedPixelImage, true,
                        editImageView.getEditLayer().getColoredPixels());

                try {
                    IoUtils.writeString(JsonUtil.toJson(editImageView.getAreaSetOnlyRight()),
                            new FileOutputStream(loadedPixelImage.getFillAreaLocalStorageFile()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BlurUtils.saveBitmap(bitmap, loadedPixelImage.getDisplayImageLocalStorageFile());
                PixelImage.updateToHttpDAOById(App.context, loadedPixelImage);
                saving = false;
            }
        }.start();
    }

    /**
     * Leaves the edit screen. Before setup it just finishes, and while a save runs it ignores the
     * call. Otherwise it stores the full-fill flag, logs time on screen, zooms out and continues
     * in showSavePreview.
     */
    private void saveAndExit(boolean needPreview) {
        if (!loaded) {
            finishEdit();
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        // save preview result
        pixelImage.setFullFill(loadedPixelImage.isAllNumberFullFill());
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(pixelImage);
        pixelPreviewView.setVisibility(View.GONE);
        // Example: 50 s on screen with a modified layer and stored values of 2 fills and 100 s
        // total become 3 and 150; the fill counts are added to the log only for a fully filled
        // image.
        if (resumeTime > 0) {
            Bundle bundle = buildEventBundle(pixelImage.getId(), fromSource, isRestart, pixelImage);
            int duration = (int) ((System.currentTimeMillis() - resumeTime + activeDuration) / 1000);
            int fillTimes = loadedPixelImage.getFillTimes();
            int total = loadedPixelImage.getTotalTime();
            bundle.putString("show_time", String.valueOf(duration));
            if (editImageView.getEditLayer() != null && editImageView.getEditLayer().isModified()) {
                fillTimes++;
                total += duration;
                loadedPixelImage.setFillTimes(fillTimes);
                loadedPixelImage.setTotalTime(total);
            }
            if (pixelImage.isFullFill()) {
                bundle.putString("fill_times", String.valueOf(fillTimes));
                bundle.putString("total_time", String.valueOf(total));
            }
            Analytics.logEvent(Analytics.CATEGORY_EDIT, Analytics.ACTION_EDIT, needPreview ? "back" : "next", bundle);
        }

        // showSavePreview runs only after the zoom-out finishes.
        editImageView.zoomOut(() -> showSavePreview(needPreview));
    }

    private void showSavePreview(boolean needPreview) {
        // The rendered bitmap replaces the live view in imageMask and is the same bitmap
        // saveImageFiles later writes.
        Bitmap bitmap = PixelImageRenderer.render(loadedPixelImage, true,
                editImageView.getEditLayer().getColoredPixels());
        imageMask.setImageBitmap(bitmap);

        imageMask.setAlpha(1f);
        imageMask.setVisibility(View.VISIBLE);
        editImageView.setVisibility(View.GONE);

        // 非导入图片且没有任何改动时不保存，直接退出
        if (pixelImage.isImport()
                || colorAdapter.hasPendingChange()
                || (editImageView.getEditLayer() != null && editImageView.getEditLayer().isModified())) {
            if (!FragmentUtils.isAlive(this)) {
                return;
            }

            // The loading indicator is shown only on the back path; handleSaved hides it.
            if (needPreview) {
                FragmentUtils.showLoading(getActivity());
            }

            saveAndNavigate(needPreview, bitmap);
        } else {
            finishEdit();
        }
    }

    private void saveAndNavigate(boolean needPreview, Bitmap bitmap) {
        // Writes files on an io thread through saveImageFiles, then handles the result on the main
        // thread.
        Observable.just("").subscribeOn(Schedulers.io()).map(input -> saveImageFiles(bitmap, input)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override public void onNext(Object o) {
                        handleSaved((Boolean) o);
                    }

                    public void handleSaved(Boolean input) {
                        // saveImageFiles returns false, so this clears saving.
                        saving = input;
                        FragmentUtils.hideLoading();
                        RateHelper.onImageSaved(pixelImage);
                        // Completed image (needPreview false) opens FullActivity. Back posts
                        // OpenNextEvent when RateHelper says no rate prompt, and
                        // ImageCompletedEvent otherwise. The edit screen finishes in every case.
                        if (!needPreview) {
                            FullActivity.start(getActivity(), pixelImage, isRestart, fromSource,
                                    R.anim.fade_in_2, true);
                        } else if (!RateHelper.shouldShowRate(null)) {
                            EventBus.getDefault().post(new OpenNextEvent(pixelImage.getIdForEvent()));
                        } else {
                            EventBus.getDefault().post(new ImageCompletedEvent());
                        }

                        finishEdit();
                    }
                });
    }

    /**
     * Same writes as the thread in saveState. The input string is unused, a failed JSON write is
     * only logged, and the result is always false.
     */
    private Boolean saveImageFiles(final Bitmap bitmap, String input) throws Exception {
        try {
            IoUtils.writeString(JsonUtil.toJson(editImageView.getAreaSetOnlyRight()),
                    new FileOutputStream(loadedPixelImage.getFillAreaLocalStorageFile()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlurUtils.saveBitmap(bitmap, loadedPixelImage.getDisplayImageLocalStorageFile());
        PixelImage.updateToHttpDAOById(App.context, loadedPixelImage);

        return false;
    }

    /**
     * An unfinished image opened from "daily_list" or "square_list" goes back through
     * onBackPressed. Everything else finishes the activity, after posting CompletedMarkEvent for a
     * fully filled image. Exceptions are only logged.
     */
    private void finishEdit() {
        try {
            if (getActivity() != null) {
                if (!pixelImage.isFullFill()
                        && ("daily_list".equals(fromSource) || "square_list".equals(fromSource))) {
                    getActivity().onBackPressed();
                } else {
                    if (pixelImage.isFullFill()) {
                        EventBus.getDefault().post(new CompletedMarkEvent());
                    }
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleFillColorEvent(SingleFillColorEvent event) {
        if (colorAdapter == null) {
            return;
        }

        if (editImageView.isSingleColorMode()) {
            for (int i = 0; i < colorAdapter.getItemCount(); i++) {
                if (colorAdapter.getColors().get(i).getTipNumber() == event.tipNumber) {
                    colorAdapter.notifyItemChanged(i);
                    break;
                }
            }
            return;
        }
        if ((BitColorABTestManager.getInstance().getBoolean("bucket_and_bomb_with_color_selected"))
                || BitColorABTestComplexManager.isDailyPixelClick()) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDoubleClickGuide(ColorChangedEvent event) {
        // Shown once ever: the pref and field are cleared together, and the guide hides itself
        // after 5 s.
        if (doubleClickGuideEnabled) {
            doubleClickGuide.setVisibility(View.VISIBLE);
            hideDoubleClickGuideLater();
            PrefsUtil.putBoolean("key_show_double_click_guide", false);
            doubleClickGuideEnabled = false;
            Analytics.logEvent(Analytics.CATEGORY_EDIT, "double_click_toast", "show");
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeColorShowAd(AdsRequestEvent event) {
        if (System.currentTimeMillis() - lastColorAdTime > 2 * 60 * 1000L) {
            Analytics.logEvent("change_edit_ready", "id", pixelImage.getId());

            AdManager.showInterstitial(getActivity(), "changeEdit", "switch_color",
                    new SimpleAdListener() {
                @Override public void OnAdShow(String adConfigId) {
                    lastColorAdTime = System.currentTimeMillis();
                }
            }, pixelImage.getIdForEvent());
        }
    }

    private void hideDoubleClickGuideLater() {
        doubleClickGuide.postDelayed(new Runnable() {
            @Override public void run() {
                // The 5000 ms hide only acts if the guide is still visible.
                if (doubleClickGuide.getVisibility() == View.VISIBLE) {
                    doubleClickGuide.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    @Override public void onDestroyView() {
        // Clears the static drawable, stops event delivery, stops the box animation and destroys
        // the banner named "editBanner".
        super.onDestroyView();
        previewDrawable = null;
        EventBus.getDefault().unregister(this);
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        AdManager.destroyAd("editBanner");
    }

    /**
     * Builds the common analytics bundle. isLongPress adds long_press=restart, and a null image
     * returns just id and from. A missing A/B group is written as the text "null", and type=color
     * is added only for colored images.
     */
    public static Bundle buildEventBundle(String id, String from, boolean isLongPress,
            PixelImage pixelImage) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("from", from);
        if (isLongPress) {
            bundle.putString("long_press", "restart");
        }
        if (pixelImage == null) {
            return bundle;
        }
        bundle.putString("category", pixelImage.getCurCategoryId());
        bundle.putString("day", String.valueOf(pixelImage.getUse_days()));
        String groupId = BitColorABTestManager.getInstance()
                .getString("exp_new_user_image_show_which_ones", "group");
        bundle.putString("groupId", groupId == null ? "null" : groupId);

        if (pixelImage.isColored()) {
            bundle.putString("type", "color");
        }
        return bundle;
    }

    /**
     * Factory; the caller's Bundle becomes the arguments read in onCreate.
     */
    public static EditImageFragment newInstance(Bundle args) {
        EditImageFragment fragment = new EditImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reacts to scale changes of the pixel view. It hides the toolbar once the scale is 0.4 or
     * more above the first reported scale while zooming in, and shows it again when zooming out
     * below that. It also toggles the preview at the edit layer's preview scale and switches the
     * zoom icon at a third of the max scale. Through its other hooks it logs zoom gestures and
     * first fills and starts the one-time auto zoom.
     */
    private class PixelZoomListener extends PixelView.PixelScaleListener {
        float lastScale;
        boolean aboveThreshold;
        boolean toolbarHidden;
        boolean toolbarShown;
        /**
         * Set once a second or third pointer goes down and never cleared, so after a pinch the
         * auto zoom no longer fires on touch.
         */
        private boolean touchDown;
        /**
         * Counts fills in this fragment; only the first one logs first_paint.
         */
        int fillCount;
        boolean zoomingIn;
        /**
         * -1 means no scale reported yet; the first reported scale becomes the toolbar baseline.
         */
        float initialScale = -1;

        PixelZoomListener() {

        }

        @Override
        public void onScaleChanged(float scale) {
            if (initialScale == -1) {
                initialScale = scale;
            }
            // Repeated equal scales change nothing except lastScale.
            if (scale != lastScale) {
                zoomingIn = (scale - lastScale) > 0;
                // Example with initial 1.0: zooming in to 1.5 hides the toolbar; zooming back out
                // to 1.3 (0.3 above) shows it. The hidden and shown flags stop the same slide from
                // restarting on every step.
                if (zoomingIn && scale - initialScale >= 0.4f && !toolbarHidden) {
                    toolbarHidden = true;
                    toolbarShown = false;
                    toolbarLayout.animate().translationY(-toolbarLayout.getHeight())
                            .setDuration(300).start();
                } else if (!zoomingIn && scale - initialScale < 0.4f && !toolbarShown) {
                    toolbarHidden = false;
                    toolbarShown = true;
                    toolbarLayout.animate().translationY(0).setDuration(300).start();
                }

                // Crossing the layer's preview scale flips aboveThreshold; a scale exactly equal
                // to it changes nothing. Going up shows the preview only if the user has it
                // enabled.
                if (aboveThreshold && scale < editImageView.getEditLayer().getPreviewScale()) {
                    aboveThreshold = false;
                    pixelPreviewView.setVisibility(View.GONE);
                } else if (!aboveThreshold && scale > editImageView.getEditLayer().getPreviewScale()) {
                    aboveThreshold = true;
                    if (previewEnabled) {
                        pixelPreviewView.setVisibility(View.VISIBLE);
                    }
                }

                if (scale > editImageView.getMaxScale() / 3) {
                    if (previewEnabled) {
                        pixelPreviewView.setVisibility(View.VISIBLE);
                    } else {
                        pixelPreviewView.setVisibility(View.GONE);
                    }

                    // zoomIconNarrow is true while the amplification icon is shown, so the
                    // resource is only set when the icon changes side of maxScale / 3.
                    if (zoomIconNarrow) {
                        zoomButton.setImageResource(R.drawable.bucket_narrow);
                    }
                    zoomIconNarrow = false;
                } else {
                    if (!zoomIconNarrow) {
                        zoomButton.setImageResource(R.drawable.bucket_amplification);
                    }
                    zoomIconNarrow = true;
                }

                // At the initial scale the checkbox keeps its state; anywhere else it is enabled
                // only above the preview threshold.
                if (scale != initialScale) {
                    previewCheckBox.setEnabled(aboveThreshold);
                }

                // Any real scale change ends the zoom-only start mode set in setupPixelImage.
                editImageView.setOnlyEnableZoom(false);
            }
            lastScale = scale;
        }

        boolean zoomIconNarrow = false;
        boolean previewEnabled = true;

        public void setPreviewVisible(boolean isChecked) {
            // Preview shows only when enabled and above the threshold; turning it off hides it at
            // once.
            previewEnabled = isChecked;
            if (previewEnabled) {
                pixelPreviewView.setVisibility(aboveThreshold ? View.VISIBLE : View.GONE);
            } else {
                pixelPreviewView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onZoomGesture(MotionEvent ev, boolean fromUser) {
            // Logs only user gestures, with scales cut to two decimals: 3.14159 becomes 314, then
            // 3.14. The direction comes from the last scale change.
            if (fromUser) {
                Bundle bundle = new Bundle();
                bundle.putString("zoom",
                        String.valueOf((int) (editImageView.getMaxScale() * 100) / 100f));
                bundle.putString("current",
                        String.valueOf((int) (editImageView.getScale() * 100) / 100f));
                if (zoomingIn) {
                    editImageView.logZoomIn(bundle);
                } else {
                    editImageView.logZoomOut(bundle);
                }
            }
        }

        @Override public void onZoomStart() {
            // On the first zoom the static mask image is hidden and the preview is bound to the
            // live edit view.
            if (imageMask != null) {
                imageMask.setAlpha(0f);
                imageMask.setVisibility(View.GONE);
            }
            pixelPreviewView.bindEditImage(editImageView);
        }

        @Override public void onFillArea(FillArea area) {
            // First fill of this fragment: logs first_paint, and if MainActivity.firstClick is
            // still set, the seconds since app start, then clears that flag for the whole app.
            if (fillCount == 0) {
                Bundle bundle = buildEventBundle(pixelImage.getId(), fromSource, isRestart, pixelImage);
                bundle.putBoolean("first_click", MainActivity.firstClick);
                if (MainActivity.firstClick) {
                    bundle.putInt("find_time", (int) ((System.currentTimeMillis() - App.getStartTime()) / 1000L));
                    MainActivity.firstClick = false;
                }
                bundle.putString("category", pixelImage.getCurCategoryId());

                Analytics.logEvent(Analytics.CATEGORY_EDIT, "action", "first_paint", bundle);

                // 第一笔时记录开始着色事件
                if (editImageView.getAreaSet().size() == 1) {
                    ImageEventTracker.getInstance().track("pic_finish", "start_coloring", pixelImage.getIdForEvent());
                }
            }

            fillCount++;

            // Starts tracker timing once per visible span; onStop clears fillStarted.
            if (!fillStarted) {
                fillStarted = true;
                // 开始着色事件
                ImageEventTracker.getInstance().start(pixelImage.getIdForEvent());
            }
        }

        @Override
        public void onTouchDown(MotionEvent ev) {
            // second or third pointer down
            if (ev.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || ev.getAction() == MotionEvent.ACTION_POINTER_3_DOWN) {
                touchDown = true;
            }

            // Auto zoom runs at most once, 200 ms after the first touch that was not marked as
            // multi-pointer.
            if (!touchDown && autoZoomEnabled) {
                editImageView.postDelayed(this::autoZoom, 200);
                autoZoomEnabled = false;
            }
        }

        private void autoZoom() {
            // Zooms to the next tip area without spending a tip, unlike the tip button.
            Analytics.logEvent(Analytics.CATEGORY_EDIT, Analytics.ACTION_EDIT, "auto_zoom");
            editImageView.zoomToTip();
        }
    }
}
