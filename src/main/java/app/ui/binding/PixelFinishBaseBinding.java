/*
 * Holds the views of a finish and recommendation screen as public final fields, filled once
 * through the protected constructor. There is no binding logic here. ViewDataBinding gets the
 * component, root and observed-field count, and each view argument is stored in its same-named
 * field. Subclasses must therefore pass views in the declared parameter order.
 * SceneRecommendBinding is the shown subclass; it draws these views from a 27-slot array built by
 * ViewDataBinding.mapBindings.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.ui.share.PixelFinishReplayView;

public abstract class PixelFinishBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final View backgroundView;

    @NonNull
    public final Button skipButton;

    @NonNull
    public final CardView cardLeft;

    @NonNull
    public final CardView cardRight;

    @NonNull
    public final ConstraintLayout constraintMain;

    /**
     * Receives slot 0, the layout root, in SceneRecommendBinding, which clears its tag after
     * construction.
     */
    @NonNull
    public final ConstraintLayout constraintBottom;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final Guideline guideline;

    /**
     * Filled from the iv_back slot in SceneRecommendBinding; ivBack itself gets the watchVideo
     * slot.
     */
    @NonNull
    public final ImageView imageLeft;

    @NonNull
    public final ImageView imageRight;

    /**
     * SceneRecommendBinding passes the iv_recommend_left slot here and the iv_recommend_right slot
     * to pixelImagePreview.
     */
    @NonNull
    public final PixelImageView pixelImageMain;

    @NonNull
    public final PixelImageView pixelImagePreview;

    /**
     * Comes from the iv_replay slot; the iv_upload slot is passed as ivGo instead.
     */
    @NonNull
    public final ImageView ivUpload;

    @NonNull
    public final ImageView ivSave;

    @NonNull
    public final ImageView ivShare;

    @NonNull
    public final ImageView ivGo;

    @NonNull
    public final LinearLayout linearBottom;

    @NonNull
    public final LottieAnimationView lottieView;

    @NonNull
    public final PixelFinishReplayView replayView;

    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView textFakeNews;

    @NonNull
    public final TextView textFakeNewsAlt;

    @NonNull
    public final TextView textSkip;

    @NonNull
    public final TextView textRecommend;

    @NonNull
    public final View viewLeft;

    @NonNull
    public final View viewRight;

    @NonNull
    public final ImageView ivBack;

    /**
     * localFieldCount is the number of observed fields; SceneRecommendBinding passes 0.
     * Twenty-seven view arguments follow, one per slot of that subclass's array, and each is
     * assigned as given without checks.
     */
    protected PixelFinishBaseBinding(Object bindingComponent, View root, int localFieldCount
            , View backgroundView
            , Button skipButton
            , CardView cardLeft
            , CardView cardRight
            , ConstraintLayout constraintMain
            , ConstraintLayout constraintBottom
            , FrameLayout frameContainer
            , Guideline guideline
            , ImageView imageLeft
            , ImageView imageRight
            , PixelImageView pixelImageMain
            , PixelImageView pixelImagePreview
            , ImageView ivUpload
            , ImageView ivSave
            , ImageView ivShare
            , ImageView ivGo
            , LinearLayout linearBottom
            , LottieAnimationView lottieView
            , PixelFinishReplayView replayView
            , View dividerView
            , TextView textFakeNews
            , TextView textFakeNewsAlt
            , TextView textSkip
            , TextView textRecommend
            , View viewLeft
            , View viewRight
            , ImageView ivBack
    ) {
        // Must precede the assignments, as Java requires; every field below is final and set
        // exactly once.
        super(bindingComponent, root, localFieldCount);
        this.backgroundView = backgroundView;
        this.skipButton = skipButton;
        this.cardLeft = cardLeft;
        this.cardRight = cardRight;
        this.constraintMain = constraintMain;
        this.constraintBottom = constraintBottom;
        this.frameContainer = frameContainer;
        this.guideline = guideline;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.pixelImageMain = pixelImageMain;
        this.pixelImagePreview = pixelImagePreview;
        this.ivUpload = ivUpload;
        this.ivSave = ivSave;
        this.ivShare = ivShare;
        this.ivGo = ivGo;
        this.linearBottom = linearBottom;
        this.lottieView = lottieView;
        this.replayView = replayView;
        this.dividerView = dividerView;
        this.textFakeNews = textFakeNews;
        this.textFakeNewsAlt = textFakeNewsAlt;
        this.textSkip = textSkip;
        this.textRecommend = textRecommend;
        this.viewLeft = viewLeft;
        this.viewRight = viewRight;
        this.ivBack = ivBack;
    }

}
