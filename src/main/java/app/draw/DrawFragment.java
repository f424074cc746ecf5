/*
 * Runs the coloring screen for one PixelImage: it decodes the image from the arguments, shows an
 * interstitial 400 ms after the view is built, fetches the full image by id, then sets up the
 * navigation buttons, color strip and drawing view and marks itself loaded. Palette clicks arrive
 * as EventBus events that set the brush color and center the picked color; fill events update the
 * Next button and billing events the banner. Leaving goes through finishEditing, which resets zoom
 * and then either just closes or, when there are edits, saves the fill state, a PNG and the server
 * copy on a worker thread before closing or opening the share screen.
 */
package app.draw;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core2.EventLogger;
import app.core.PurchaseManager2;
import app.model.BillingSucceededEvent;
import app.model.NumberFilledEvent;
import app.model.PixelColorHolder;
import storage.IoUtils;
import app.gallery.ZoomImageView;
import app.render.BitmapRenderer;
import toast.ToastUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;
import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DrawFragment extends VisibleFragment {

    private ViewGroup rootView;
    private DrawImageView drawImageView;
    private RecyclerView colorRecycler;
    private ColorAdapter colorAdapter;
    private LinearLayout bottomLayout;
    private RelativeLayout contentLayout;
    private ViewGroup adBannerContainer;
    private Handler handler;

    /**
     * sourcePixelImage comes from the arguments and is stored locally and passed to the share
     * screen; pixelImage is the copy fetched by id, which the view edits and which is rendered and
     * uploaded.
     */
    private PixelImage sourcePixelImage;
    private PixelImage pixelImage;

    private String transitionName;
    private boolean loaded;

    private ImageView zoomToSmallView;
    private CheckBox eraserCheckBox;
    private ImageView maskView;
    private TextView nextButton;
    private Dialog progressDialog;

    private boolean zoomClicked;

    private ZoomGestureListener zoomListener = new ZoomGestureListener();

    /**
     * The mask carries the transition name and the static sharedDrawable, so it stands in for the
     * picture during entry until onImageReady hides it.
     */
    private void setupMaskView() {
        maskView = rootView.findViewById(R.id.imageMask);
        maskView.setTransitionName(transitionName);
        maskView.setImageDrawable(sharedDrawable);
    }

    /**
     * Runs on the main thread through the root view; the interstitial is requested before the
     * fetch, and the fetched image, possibly null, goes to loadImage.
     */
    private void loadPixelImageFromServer() {
        // show ad before entering
        AdManager.showInterstitialAd("enterEdit", "enter_coloring_page"
                , null,
                sourcePixelImage.getIdForEvent());

        PixelImage serverImage = PixelImage.createFromHttpDAOById(getContext(), sourcePixelImage.getId());
        loadImage(serverImage);
    }


    private void loadImage(PixelImage pixelImage) {
        // A null image or a fragment that isFragmentActive rejects both end here with the
        // network-error toast, leaving loaded false.
        if (pixelImage == null || !ContextUtils.isFragmentActive(this)) {
            ToastUtils.makeText(App.application, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        this.pixelImage = pixelImage;

        // setupNavButtons has to come before updateNextButtonVisibility below, which reads
        // nextButton.
        setupNavButtons();
        setupBottomBar();

        // loaded becomes true only once the image view is set up. Until then, finishEditing
        // closes the screen without saving.
        try {
            drawImageView = rootView.findViewById(com.appsflyer.R.id.image);
            drawImageView.setPixelImage(this.pixelImage, zoomListener);
            updateNextButtonVisibility();
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupAdBanner();
    }


    private void setupBottomBar() {
        // setup small zoom imgView
        zoomToSmallView = bottomLayout.findViewById(R.id.zoomToSmall);
        zoomToSmallView.setOnClickListener(this::onZoomToSmallClick);
        zoomToSmallView.setEnabled(false);

        eraserCheckBox = bottomLayout.findViewById(R.id.eraserCB);
        eraserCheckBox.setOnClickListener(this::onEraserClick);
        eraserCheckBox.setOnCheckedChangeListener(this::onEraserToggled);

        // setup colors list
        colorRecycler = bottomLayout.findViewById(R.id.recyclerView);
        colorAdapter = new ColorAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);

        int edgePadding = DensityUtils.dpToPx(App.application, 17.0F);
        int normalPadding = DensityUtils.dpToPx(App.application, 9.0F);
        colorRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Example with three colors: position 0 gets 17 dp left and 9 dp right, position 1
                // only 9 dp right, position 2 17 dp right, so both outer margins match; a single
                // color gets 17 dp on each side.
                int lastPosition = parent.getAdapter().getItemCount() - 1;
                int position = parent.getChildAdapterPosition(view);
                outRect.left = position == 0 ? edgePadding : 0;
                outRect.right = position == lastPosition ? edgePadding : normalPadding;
            }
        });
        colorAdapter.setImages(pixelImage, sourcePixelImage);
        colorRecycler.setAdapter(colorAdapter);
        // Lets the pool keep up to 20 spare rows of ColorAdapter's single view type 9999.
        colorRecycler.getRecycledViewPool().setMaxRecycledViews(9999, 20);
        ((SimpleItemAnimator) colorRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // show it
        bottomLayout.setTranslationY(bottomLayout.getHeight() * 2);
        // The bar starts twice its own height below its resting place and slides up over 600 ms.
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.animate().translationY(0).setDuration(600).start();

        // Passing null just reuses the billing handler to apply the current VIP state to the
        // banner.
        onBillingSucceedEvent(null);
    }

    private void setupNavButtons() {
        final View.OnClickListener clickListener = this::onNavClick;
        contentLayout.findViewById(com.ironsource.sdk.mediation.R.id.back).setOnClickListener(clickListener);
        nextButton = contentLayout.findViewById(R.id.next);
        nextButton.setOnClickListener(clickListener);
    }

    private void loadEditBanner() {
        AdManager.showBanner("editBanner", adBannerContainer);
    }

    /**
     * CompoundButton toggles before it calls the click listener, so isChecked already holds the
     * new state: checking the eraser clears the palette selection, unchecking restores it unless
     * another color was picked.
     */
    private void onEraserClick(View view) {
        if (eraserCheckBox.isChecked()) {
            colorAdapter.clearSelection();
        } else {
            colorAdapter.restoreSelection();
        }
    }

    /**
     * The button is disabled at once; onScaleChanged enables it again when the scale rises above
     * its baseline. The null runnable means only the zoom reset happens.
     */
    private void onZoomToSmallClick(View view) {
        zoomToSmallView.setEnabled(false);
        runAfterDelay(null);

        if (!zoomClicked) {
            // Logs the zoom click at most once per fragment instance.
            zoomClicked = true;
            EventLogger.logEventWithParams("src_draw", "action", "click_zoom");
        }
    }

    private void onNavClick(View view) {
        int id = view.getId();
        // Back closes after saving any edits; Next logs the action and goes on to the share
        // screen.
        if (id == com.ironsource.sdk.mediation.R.id.back) {
            finishEditing(true);
        } else if (id == R.id.next) {
            EventLogger.logEventWithParams("src_draw", "action", "next");
            finishEditing(false);
        }
    }

    // finish draw, save the work, and open the share screen unless finishOnly is set
    private void finishEditing(boolean finishOnly) {
        if (!loaded) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The source image is written to the local store here, and again on the worker thread
        // after a save.
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(sourcePixelImage, null);

        // saveAndExit runs from the reset callback, after the view has returned to its base zoom.
        drawImageView.resetZoom(
                () -> saveAndExit(finishOnly)
        );
    }

    private void saveAndExit(boolean finishOnly) {

        // The rendered bitmap is shown opaque on the mask while saving or leaving, and the same
        // bitmap is written as the PNG.
        final Bitmap bitmap = BitmapRenderer.render(pixelImage,
                true,
                null, false);
        maskView.setImageBitmap(bitmap);
        maskView.setAlpha(1f);
        maskView.setVisibility(View.VISIBLE);

        // Saving happens only when the adapter reports enabled or the edit layer has changes;
        // otherwise nothing is written.
        if (colorAdapter.isEnabled() ||
                (drawImageView.getEditLayer() != null
                        && drawImageView.getEditLayer().hasChanges())) {
            if (ContextUtils.isFragmentActive(this)) {
                progressDialog = ContextUtils.showDialog(getActivity());
                // Off the main thread, behind the progress dialog: area-set JSON, then PNG, then
                // server update, then local store. A failed area-set write is printed and the
                // later steps still run.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // save local area set
                            IoUtils.writeString(JsonUtils.toJson(
                                    drawImageView.getAreaSet()), new FileOutputStream(pixelImage.getFillAreaLocalStorageFile()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BitmapUtils.saveAsPng(bitmap, pixelImage.getDisplayImageLocalStorageFile());

                        // save server image
                        PixelImage.updateToHttpDAOById(App.application, pixelImage);

                        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(
                                sourcePixelImage, null);

                        // Posting through rootView returns to the main thread before views and the
                        // activity are touched.
                        rootView.post(() -> onSaved(finishOnly));
                    }

                    private void onSaved(boolean finishOnly) {
                        // The activity may be gone when the save ends; then nothing more happens.
                        if (getActivity() == null) {
                            return;
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            if (!finishOnly) {
                                // The drawn fill state is copied onto pixelImage before the share
                                // screen opens with sourcePixelImage.
                                pixelImage.setAreaSet(drawImageView.getAreaSet());
                                FullActivity.EditImageDimen dimen = new FullActivity.EditImageDimen();
                                dimen.padding = drawImageView.getHeight();
                                dimen.height = drawImageView.getWidth();
                                FullActivity.startShare(getActivity(), sourcePixelImage,
                                        false,
                                        "draw_fragment", R.anim.fade_in, false, dimen);
                            }

                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } else {
            try {
                if (finishOnly) {
                    getActivity().finish();
                } else {
                    // With nothing saved, the mask is hidden again before handing over to the
                    // share screen.
                    maskView.setVisibility(View.GONE);

                    FullActivity.EditImageDimen dimen = new FullActivity.EditImageDimen();
                    dimen.height = drawImageView.getWidth();
                    dimen.padding = drawImageView.getHeight();
                    FullActivity.startShare(getActivity(), sourcePixelImage, false, "draw_fragment", R.anim.fade_in, false, dimen);
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bundle is read in onCreate: image JSON under "pixel_image" and the shared-element name
     * under "transitionName".
     */
    public static DrawFragment newInstance(Bundle bundle) {
        DrawFragment fragment = new DrawFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the creating thread and used by runAfterDelay.
        handler = new Handler();

        if (getArguments() != null) {
            sourcePixelImage = JsonUtils.fromJson(getArguments().getString("pixel_image"), PixelImage.class);
            transitionName = getArguments().getString("transitionName");
        }
        EventLogger.logEventWithParams("src_draw", "action", "show");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while it has a view.
        EventBus.getDefault().register(this);

        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_draw_image, container, false);
        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);

        setupMaskView();

        rootView.postDelayed(this::loadPixelImageFromServer, 400L);

        return rootView;
    }

    private void setupAdBanner() {
        adBannerContainer = rootView.findViewById(R.id.adBanner);
        // Re-evaluated on each call, so the BillingSucceededEvent path hides the container once
        // the user is VIP.
        adBannerContainer.setVisibility(PurchaseManager2.getInstance().isVip() ? View.GONE : View.VISIBLE);

        // only show for no vip users
        if (!PurchaseManager2.getInstance().isVip()) {
            // delay loading the banner
            adBannerContainer.postDelayed(this::loadEditBanner, 400L);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is static; clearing it means a later screen without a drawable takes the
        // zoom-in path in onImageReady.
        sharedDrawable = null;
        EventBus.getDefault().unregister(this);

        // Takes down the banner that loadEditBanner shows.
        AdManager.hideBanner("editBanner");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditColorChangedEvent(PixelColorHolder pixelColorHolder) {
        drawImageView.setCurColor(pixelColorHolder.color.getLastColor());
        // setChecked(false) fires onEraserToggled to leave eraser mode but not onEraserClick, so
        // the selection the click just made is kept.
        eraserCheckBox.setChecked(false);


        // scroll the recycler view ensure the selected index in the center of screen
        LinearLayoutManager layoutManager = (LinearLayoutManager) colorRecycler.getLayoutManager();
        int selectedIndex = colorAdapter.indexOfTipNumber(pixelColorHolder.color.getTipNumber());
        View itemView = layoutManager.findViewByPosition(selectedIndex);
        int screenCenterX = DisplayUtils.getScreenWidth(App.application) / 2;
        int viewCenterOffset = DensityUtils.dpToPx(App.application, 22.0F);
        // Example: a 1080 px screen at density 3 gives 540 − 66 = 474, so an item with left 800
        // scrolls by 326 px and its left edge lands 22 dp left of center. An item with no view yet
        // is only scrolled into view.
        int offset = screenCenterX - viewCenterOffset;
        if (itemView != null) {
            colorRecycler.smoothScrollBy(itemView.getLeft() - offset, 0);
        } else {
            colorRecycler.smoothScrollToPosition(selectedIndex);
        }
    }

    private void onEraserToggled(CompoundButton compoundButton, boolean isToggled) {
        drawImageView.setEraserMode(isToggled);
    }


    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Every key reports handled; only back acts, and it always goes through
        // finishEditing(true).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishEditing(true);
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceededEvent event) {
        // Reapplies the VIP check so a purchase hides the banner container.
        setupAdBanner();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleFillColorEvent(NumberFilledEvent event) {
        // Each fill may cross the 10-area threshold for Next.
        updateNextButtonVisibility();
    }

    private void updateNextButtonVisibility() {
        // Next shows once the area set holds at least 10 entries, e.g. 9 keeps it gone and 10
        // shows it; a null area set leaves visibility as it was.
        if (pixelImage.loadAreaSet() != null) {
            nextButton.setVisibility(
                    pixelImage.loadAreaSet().size()
                            >= 10 ? View.VISIBLE : View.GONE);
        }
    }

    private class ZoomGestureListener extends ZoomImageView.EventListener {
        /**
         * -1 means no scale has been seen yet; the first reported scale becomes the baseline.
         */
        float startScale = -1;
        float lastScale;
        boolean zoomInTriggered;
        boolean zoomOutTriggered;
        boolean zoomingIn;

        @Override
        public void onImageReady() {
            if (maskView != null) {
                maskView.setAlpha(0f);
                maskView.setVisibility(View.GONE);
            }

            // Without a shared drawable there was no entry image, so the view zooms in by itself.
            if (sharedDrawable == null) {
                drawImageView.animateToMaxScaleDelayed();
            }
        }

        @Override
        public void onScaleChanged(float curScale) {
            if (startScale == -1) startScale = curScale;
            if (curScale != lastScale) {
                // lastScale starts at 0, so the first change counts as zooming in.
                zoomingIn = curScale - lastScale > 0;

                // The flags alternate around the mark 0.4 above startScale: with start 1.0,
                // growing to 1.5 sets zoomInTriggered and clears zoomOutTriggered, shrinking to
                // 1.3 does the reverse, each once per crossing.
                if (!zoomingIn && curScale - startScale < 0.4f && !zoomOutTriggered) {
                    zoomOutTriggered = true;
                    zoomInTriggered = false;
                } else if (zoomingIn && curScale - startScale >= 0.4f && !zoomInTriggered) {
                    zoomInTriggered = true;
                    zoomOutTriggered = false;
                }

                zoomToSmallView.setEnabled(curScale > startScale);
            }

            lastScale = curScale;
        }
    }

    /**
     * Resets zoom now and runs the runnable, if any, 100 ms later on the handler's thread.
     */
    private void runAfterDelay(Runnable runnable) {
        drawImageView.resetZoom(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) runnable.run();
            }
        }, 100L);
    }

    /**
     * Static, so it outlives any one fragment; read by setupMaskView and onImageReady and cleared
     * in onDestroyView.
     */
    public static Drawable sharedDrawable;
}
