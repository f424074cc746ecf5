/*
 * Hosts the draw screen. onCreate reads the image JSON and transition name from the arguments, and
 * onCreateView shows a mask drawable and loads the full image 400 ms later, then wires up the
 * toolbar, color palette, draw view and ad banner. Palette taps arrive as EditColorChangedEvent,
 * which sets the draw color and scrolls the palette, while PreviewScaleListener slides the toolbar
 * and toggles the preview as zoom progress changes. Exits go through requestExit, which waits for
 * the draw view to go idle and then saves edits on a background thread before finishing or opening
 * FullActivity; imageLoaded blocks exits until loading succeeds.
 */
package com.minovex.sandbox.ui.create.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.BlurUtils;
import com.minovex.sandbox.util.common.ScreenUtil;
import com.minovex.sandbox.util.common.DensityUtil;
import com.minovex.sandbox.util.common.JsonUtil;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.util.analytics.Analytics;
import com.minovex.sandbox.util.image.PixelImageRenderer;
import storage.IoUtils;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.billing.BillingManager;
import com.minovex.sandbox.common.event.SingleFillColorEvent;
import com.minovex.sandbox.common.event.BillingSucceedEvent;
import com.minovex.sandbox.common.event.EditColorChangedEvent;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.pixel.PixelView;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;
import com.minovex.sandbox.ui.create.draw.widget.DrawPixelPreviewView;

import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawImageFragment extends BaseFragment {

    /**
     * Full image fetched by id in fetchPixelImage; it is edited, rendered and saved.
     */
    private PixelImage pixelImage;
    /**
     * Image decoded from the arguments; it is passed to the adapter as its edit image, stored
     * locally on exit, and handed to FullActivity.
     */
    private PixelImage originalImage;
    private ImageView maskImageView;
    private ViewGroup rootView;

    private ViewGroup adBannerView;
    private CheckBox previewCheckBox;
    private ImageView zoomToSmallView;
    private CheckBox eraserCheckBox;
    private RecyclerView colorRecyclerView;

    private RelativeLayout toolbarLayout;
    private DrawPixelPreviewView previewView;
    private DrawImageColorAdapter colorAdapter;

    private LinearLayout bottomLayout;
    private RelativeLayout contentLayout;
    private TextView nextText;
    private DrawImageView drawImageView;
    /**
     * Becomes true only after the draw view accepts the image; requestExit and the back key both
     * depend on it.
     */
    private boolean imageLoaded;

    private String transitionName;

    private PreviewScaleListener scaleListener = new PreviewScaleListener();

    /**
     * Static, so every instance shares it; it is shown in setupMaskView and cleared in
     * onDestroyView, and when it is null at settle time the draw view is refreshed.
     */
    public static Drawable maskDrawable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The image arrives as JSON under the "pixel_image" key.
            originalImage = JsonUtil.fromJson(getArguments().getString("pixel_image"),
                    PixelImage.class);
            transitionName = getArguments().getString("transitionName");
        }
        Analytics.logEvent(Analytics.screenName, Analytics.category, "show");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Paired with unregister in onDestroyView; EventBus rejects a second registration of the
        // same subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_draw_image, container, false);

        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);

        setupMaskView();
        // Loading starts 400 ms after the view is built and runs on the UI thread through the
        // view's message queue, with the mask drawable showing in the meantime.
        rootView.postDelayed(this::fetchPixelImage, 400);

        return rootView;
    }

    private void fetchPixelImage() {

        if (!BillingManager.getInstance().isPremium()) {
            // The interstitial is requested only for non-premium users.
            AdManager.showInterstitialAd("enterEdit", "enter_edit", null, originalImage.getIdForEvent());
        }

        // The fetch may return null, which onImageLoaded treats as a network error.
        onImageLoaded(PixelImage.createFromHttpDAOById(getContext(), originalImage.getId()));
    }

    private void setupMaskView() {
        maskImageView = rootView.findViewById(R.id.imageMask);
        // Transition names exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maskImageView.setTransitionName(transitionName);
        }
        maskImageView.setImageDrawable(maskDrawable);
    }

    private void onImageLoaded(PixelImage pixelImage) {
        // On a null result or a detached fragment, imageLoaded stays false, so the toolbar buttons
        // are ignored afterwards and the back key leaves without saving.
        if (pixelImage == null || !FragmentUtils.isAttached(this)) {
            android.widget.Toast.makeText(App.context, R.string.tip_network_error, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // Order matters: setupEditTools hands pixelImage to the adapter, and setupToolbar must run
        // before updateNextVisibility because that method uses nextText.
        this.pixelImage = pixelImage;
        setupToolbar();
        setupEditTools();
        // If the view rejects the image, imageLoaded stays false and toolbar exit requests remain ignored.
        try {
            drawImageView = rootView.findViewById(R.id.image);
            drawImageView.setPixelImage(pixelImage, scaleListener);
            updateNextVisibility();
            imageLoaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even when the draw view rejected the image, so the banner state is still applied.
        setupAdBanner();
    }

    private void setupToolbar() {
        toolbarLayout = rootView.findViewById(R.id.toolbarLayout);
        View.OnClickListener listener = this::onToolbarClick;
        toolbarLayout.findViewById(R.id.back).setOnClickListener(listener);
        nextText = toolbarLayout.findViewById(R.id.next);
        nextText.setOnClickListener(listener);

        // The toolbar starts one height above its place and slides down over 600 ms.
        toolbarLayout.setTranslationY(-toolbarLayout.getHeight());
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarLayout.animate().translationY(0).setDuration(600).start();

        previewView = rootView.findViewById(R.id.pixelImagePreview);
    }

    /**
     * Back exits as a cancel, and next exits without cancelling; both are ignored until the image
     * has loaded.
     */
    private void onToolbarClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                requestExit(true);
                break;

            case R.id.next:
                Analytics.logEvent(Analytics.screenName, Analytics.category, "next");
                requestExit(false);
                break;
        }
    }

    private void setupEditTools() {

        previewCheckBox = bottomLayout.findViewById(R.id.previewCB);

        // Restores the saved preview choice, which defaults to on.
        previewCheckBox.setChecked(PrefsUtil.getBoolean("key_preview_enable", true));
        scaleListener.setPreviewAllowed(previewCheckBox.isChecked());

        previewCheckBox.setOnCheckedChangeListener(this::onPreviewChecked);
        // The checkbox and the zoom button stay disabled until PreviewScaleListener sees zoom
        // progress.
        previewCheckBox.setEnabled(false);

        zoomToSmallView = bottomLayout.findViewById(R.id.zoomToSmall);
        zoomToSmallView.setOnClickListener(this::onZoomToSmallClick);
        zoomToSmallView.setEnabled(false);

        eraserCheckBox = bottomLayout.findViewById(R.id.eraserCB);
        eraserCheckBox.setOnClickListener(this::onEraserClick);
        eraserCheckBox.setOnCheckedChangeListener(this::onEraserChecked);

        colorRecyclerView = bottomLayout.findViewById(R.id.recyclerView);

        colorAdapter = new DrawImageColorAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(layoutManager);
        // Applies 17 dp before the first item and after the last item, and a 9 dp gap after every
        // other item.
        final int padding = DensityUtil.dp2px(App.context, 17);
        colorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = padding;
                } else {
                    outRect.left = 0;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = padding;
                } else {
                    outRect.right = DensityUtil.dp2px(App.context, 9);
                }
            }
        });
        // The full image supplies the palette colors, and the argument image goes in as the edit
        // image.
        colorAdapter.setPixelImages(pixelImage, originalImage);
        colorRecyclerView.setAdapter(colorAdapter);
        // Uses view type 9999, the adapter's only type, and keeps up to 20 spare rows in the pool.
        colorRecyclerView.getRecycledViewPool().setMaxRecycledViews(9999, 20);
        ((DefaultItemAnimator) colorRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The bottom bar starts two heights below its place and slides up over 600 ms.
        bottomLayout.setTranslationY(bottomLayout.getHeight() * 2);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.animate().translationY(0).setDuration(600).start();

        // Applies the current premium state to the banner right away, passing no event.
        onBillingSucceedEvent(null);
    }

    private boolean previewTracked;

    /**
     * Saves each toggle to the preference; the analytics event fires only for the first toggle per
     * fragment instance.
     */
    private void onPreviewChecked(CompoundButton buttonView, boolean isChecked) {
        scaleListener.setPreviewAllowed(isChecked);
        PrefsUtil.putBoolean("key_preview_enable", isChecked);
        if (!previewTracked) {
            previewTracked = true;
            Analytics.logEvent(Analytics.screenName, Analytics.category, "click_preview");
        }
    }

    private boolean zoomTracked;

    /**
     * Disables itself and brings the toolbar back; PreviewScaleListener enables it again once
     * progress rises above its baseline.
     */
    private void onZoomToSmallClick(View v) {
        zoomToSmallView.setEnabled(false);
        hideToolbarAndPreview(null);
        if (!zoomTracked) {
            zoomTracked = true;
            Analytics.logEvent(Analytics.screenName, Analytics.category, "click_zoom");
        }
    }

    /**
     * A click on a CompoundButton fires after its checked state has toggled, so isChecked is the
     * new state. Turning the eraser on clears the palette highlight, and turning it off restores
     * it.
     */
    private void onEraserClick(View v) {
        if (eraserCheckBox.isChecked()) {
            colorAdapter.clearSelection();
        } else {
            colorAdapter.restoreSelection();
        }
    }

    /**
     * Also fires for setChecked(false) in onEditColorChangedEvent, so picking a color leaves
     * eraser mode.
     */
    private void onEraserChecked(CompoundButton view, boolean isChecked) {
        drawImageView.setEraserMode(isChecked);
    }

    /**
     * Hides the preview and marks it not visible so the scale listener's state matches. The
     * toolbar returns to translationY 0 after a 100 ms delay, and then onEnd runs.
     */
    private void hideToolbarAndPreview(Runnable onEnd) {
        scaleListener.previewVisible = false;
        previewCheckBox.setEnabled(false);
        previewView.setVisibility(View.GONE);
        drawImageView.whenIdle(null);
        toolbarLayout.animate().setStartDelay(100)
                .translationY(0)
                .setDuration(300)
                .withEndAction(onEnd)
                .start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditColorChangedEvent(EditColorChangedEvent event) {
        // The draw view uses the color's last color value.
        drawImageView.setCurColor(event.color.getLastColor());
        eraserCheckBox.setChecked(false);

        LinearLayoutManager manager = (LinearLayoutManager) colorRecyclerView.getLayoutManager();
        // Finds the palette row for the tapped color; findViewByPosition returns null when that
        // row is off screen.
        int index = colorAdapter.indexOfTipNumber(event.color.getTipNumber());
        View itemView = manager.findViewByPosition(index);

        // if item view is not visible, use smoothScrollToPosition()

        final int screenHorizontalCenter = ScreenUtil.getScreenWidth(App.context) / 2 - DensityUtil.dp2px(App.context, 22);
        if (itemView != null) {
            colorRecyclerView.smoothScrollBy(itemView.getLeft() - screenHorizontalCenter, 0);
        } else {
            colorRecyclerView.smoothScrollToPosition(index);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Before the image has loaded, back finishes the activity directly; the method returns
        // true for every key, so all keys are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!imageLoaded && getActivity() != null) {
                getActivity().finish();
                return true;
            }
            requestExit(true);
        }
        return true;
    }

    private void requestExit(boolean cancel) {
        if (!imageLoaded) {
            return;
        }

        // Stores the argument image before waiting for idle, on both exit paths.
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(originalImage);
        if (previewView != null) {
            previewView.setVisibility(View.GONE);
        }

        // Saving is deferred until the draw view reports idle.
        drawImageView.whenIdle(() -> saveAndExit(cancel));
    }

    private void saveAndExit(boolean cancel) {
        // The full render covers the screen as a mask while saving and is also written out as the
        // display image.
        Bitmap fullBitmap = PixelImageRenderer.render(pixelImage, true, null);
        maskImageView.setImageBitmap(fullBitmap);
        maskImageView.setAlpha(1f);
        maskImageView.setVisibility(View.VISIBLE);

        // && binds tighter than ||, so this reads: eraser flag set, or an edit layer exists and
        // has edits.
        if (colorAdapter.isEraserEnabled() || drawImageView.getEditLayer() != null && drawImageView.getEditLayer().hasEdits()) {
            if (!FragmentUtils.isAttached(this)) {
                return;
            }
            FragmentUtils.showLoading(getActivity());
            // File writes and updates run off the UI thread, and the finish step is posted back to
            // the UI thread through rootView.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A failed area write is only logged, and the steps after it still run.
                        IoUtils.writeString(
                                JsonUtil.toJson(drawImageView.getAreaSet()),
                                new FileOutputStream(pixelImage.getFillAreaLocalStorageFile()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BlurUtils.save(fullBitmap, pixelImage.getDisplayImageLocalStorageFile());
                    PixelImage.updateToHttpDAOById(App.context, pixelImage);
                    LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(originalImage);
                    rootView.post(this::finishAfterSave);
                }

                private void finishAfterSave() {
                    FragmentUtils.hideLoading();
                    try {
                        if (!cancel) {
                            // On next, the saved areas are copied onto pixelImage before
                            // FullActivity opens.
                            pixelImage.setAreaSet(drawImageView.getAreaSet());
                            FullActivity.start(getActivity(), originalImage, false, "draw_fragment");
                            getActivity().finish();
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // With no edits nothing is written apart from the store at requestExit, and on next
            // the mask is hidden before leaving.
            try {
                if (cancel) {
                    getActivity().finish();
                } else {
                    maskImageView.setVisibility(View.GONE);
                    FullActivity.start(getActivity(), originalImage, false, "draw_fragment");
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleFillColorEvent(SingleFillColorEvent event) {
        updateNextVisibility();
    }

    private void updateNextVisibility() {
        if (pixelImage.loadAreaSet() != null) {
            // Next shows once 10 or more areas are filled; for example, 9 areas keep it hidden.
            nextText.setVisibility(pixelImage.loadAreaSet().size() >= 10 ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        setupAdBanner();
    }

    private void setupAdBanner() {
        adBannerView = rootView.findViewById(R.id.adBanner);
        // The banner is visible only for non-premium users.
        adBannerView.setVisibility(BillingManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);

        if (!BillingManager.getInstance().isPremium()) {
            // The banner is shown 400 ms later.
            adBannerView.postDelayed(this::logBannerShown, 400);
        } else {
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLayoutParams.bottomMargin = 0;
            bottomLayout.setLayoutParams(bottomLayoutParams);

            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // For premium users the content margin shrinks by the banner height; for example, a 60
            // px margin with a 50 px banner leaves 10 px.
            float margin = getResources().getDimension(R.dimen.edit_content_default_margin_bottom);
            float diff = getResources().getDimension(R.dimen.banner_ad_height);
            contentLayoutParams.bottomMargin = (int) (margin - diff);
            contentLayout.setLayoutParams(contentLayoutParams);

            AdManager.hideBanner("editBanner");
        }
    }

    private void logBannerShown() {
        AdManager.showBanner("editBanner", adBannerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static drawable so it does not outlive this view.
        maskDrawable = null;
        EventBus.getDefault().unregister(this);
        AdManager.hideBanner("editBanner");
    }

    /**
     * Tracks zoom progress against the first value seen and moves the toolbar, preview, preview
     * checkbox and zoom button at fixed offsets from it.
     */
    private class PreviewScaleListener extends PixelView.PixelScaleListener {

        /**
         * -1 marks that no progress has arrived yet; the first value becomes the baseline.
         */
        float startProgress = -1;
        float lastProgress;

        boolean scrollingUp;
        boolean toolbarHidden;
        boolean toolbarShown;

        boolean previewVisible;
        boolean previewAllowed = true;

        @Override
        public void onProgressChanged(float progress) {
            // Worked trace with baseline 1.0: rising to 1.5 (offset 0.5 ≥ 0.4) hides the toolbar;
            // at 1.9 (0.9 ≥ 0.8) the preview becomes visible if allowed; falling to 1.3 shows the
            // toolbar again and hides the preview.
            if (startProgress == -1) {
                startProgress = progress;
            }
            if (progress != lastProgress) {
                scrollingUp = (progress - lastProgress) > 0;

                if (scrollingUp && progress - startProgress >= 0.4f && !toolbarHidden) {
                    toolbarHidden = true;
                    toolbarShown = false;
                    ViewPropertyAnimator animator = toolbarLayout.animate();
                    animator.translationY(-toolbarLayout.getHeight())
                            .setDuration(300)
                            .start();
                } else if (!scrollingUp && progress - startProgress < 0.4f && !toolbarShown) {
                    toolbarHidden = false;
                    toolbarShown = true;

                    toolbarLayout.animate()
                            .translationY(0)
                            .setDuration(300)
                            .start();
                }

                if (previewVisible && progress - startProgress < 0.8f) {
                    previewVisible = false;
                    previewView.setVisibility(View.GONE);
                } else if (!previewVisible && progress - startProgress >= 0.8f) {
                    previewVisible = true;
                    if (previewAllowed) {
                        previewView.setVisibility(View.VISIBLE);
                    }
                }
                // At the baseline the checkbox keeps its state; elsewhere it is enabled only while
                // the preview counts as visible.
                if (progress != startProgress) {
                    previewCheckBox.setEnabled(previewVisible);
                }
                // The zoom button is enabled only above the baseline.
                zoomToSmallView.setEnabled(progress > startProgress);
            }
            lastProgress = progress;
        }

        @Override
        public void onSettled() {
            if (maskImageView != null) {
                maskImageView.setAlpha(0);
                maskImageView.setVisibility(View.GONE);
            }
            previewView.setImageView(drawImageView);
            if (maskDrawable == null) {
                drawImageView.refresh();
            }
        }

        /**
         * Turning the preview back on shows it only if zoom is already past the preview offset.
         */
        public void setPreviewAllowed(boolean previewAllowed) {
            this.previewAllowed = previewAllowed;

            if (this.previewAllowed) {
                previewView.setVisibility(previewVisible ? View.VISIBLE : View.GONE);
            } else {
                previewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bundle should carry "pixel_image" and "transitionName", which onCreate reads.
     */
    public static DrawImageFragment newInstance(Bundle bundle) {
        DrawImageFragment fragment = new DrawImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
