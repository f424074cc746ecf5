/*
 * Holds direct references to the views of an edit-style screen as public final fields for a
 * concrete binding to fill. It declares no variables or binding logic. Its single constructor
 * passes the binding component, root and observed-field count to ViewDataBinding and stores each
 * view argument in the field of the same name. Parameter order is therefore the contract a
 * subclass must follow. PixelFinishFragmentBinding is the subclass shown; it builds these views
 * from a 29-slot array.
 */
package app.ui.binding;

import android.opengl.GLSurfaceView;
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
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.ui.edit.widget.EditColorProgressView;
import com.minovex.sandbox.ui.edit.widget.EditGoodsView;
import com.minovex.sandbox.ui.edit.widget.EditLoadingView;

public abstract class EditScreenBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LinearLayout containerLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final EditGoodsView goodsViewPrimary;

    @NonNull
    public final EditGoodsView goodsViewSecondary;

    @NonNull
    public final CardView cardLeft;

    @NonNull
    public final CardView cardRight;

    @NonNull
    public final EditColorProgressView colorProgress;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final View dividerView;

    /**
     * PixelFinishFragmentBinding fills this from the finish_recommend_constraint slot, not from
     * the layout root; the root arrives as contentLayout.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView titleText;

    /**
     * Slot 1 in PixelFinishFragmentBinding, keyed by the glview id.
     */
    @NonNull
    public final GLSurfaceView glView;

    @NonNull
    public final Guideline bottomGuideline;

    /**
     * PixelFinishFragmentBinding supplies this from the iv_go slot, while ivSave, ivShare and ivGo
     * come from the iv_reposition, iv_save and iv_share slots.
     */
    @NonNull
    public final ImageView imageFrame;

    @NonNull
    public final PixelImageView pixelImageMain;

    @NonNull
    public final PixelImageView pixelImagePreview;

    @NonNull
    public final ImageView ivSave;

    @NonNull
    public final ImageView ivShare;

    @NonNull
    public final ImageView ivGo;

    /**
     * Filled from slot 28, the highest index in PixelFinishFragmentBinding's 29-slot array.
     */
    @NonNull
    public final EditLoadingView loadingView;

    @NonNull
    public final LottieAnimationView lottieView;

    /**
     * Receives slot 0, the layout root, in PixelFinishFragmentBinding; that subclass clears its
     * tag after construction.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerPalette;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView fakeNewsText;

    @NonNull
    public final View shadowView;

    /**
     * localFieldCount is the number of observable fields the subclass tracks;
     * PixelFinishFragmentBinding passes 0. Each of the 29 view arguments is stored unchanged, so
     * argument order alone decides which field a view lands in.
     */
    protected EditScreenBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout containerLayout
            , ImageView imageView
            , EditGoodsView goodsViewPrimary
            , EditGoodsView goodsViewSecondary
            , CardView cardLeft
            , CardView cardRight
            , EditColorProgressView colorProgress
            , Button actionButton
            , FrameLayout frameLayout
            , Guideline topGuideline
            , LinearLayout bottomLayout
            , View dividerView
            , ConstraintLayout rootLayout
            , TextView titleText
            , GLSurfaceView glView
            , Guideline bottomGuideline
            , ImageView imageFrame
            , PixelImageView pixelImageMain
            , PixelImageView pixelImagePreview
            , ImageView ivSave
            , ImageView ivShare
            , ImageView ivGo
            , EditLoadingView loadingView
            , LottieAnimationView lottieView
            , ConstraintLayout contentLayout
            , RecyclerView recyclerPalette
            , TextView subtitleText
            , TextView fakeNewsText
            , View shadowView
    ) {
        // Java requires this call before the final fields are assigned; the base receives the root
        // and field count first.
        super(bindingComponent, root, localFieldCount);
        this.containerLayout = containerLayout;
        this.imageView = imageView;
        this.goodsViewPrimary = goodsViewPrimary;
        this.goodsViewSecondary = goodsViewSecondary;
        this.cardLeft = cardLeft;
        this.cardRight = cardRight;
        this.colorProgress = colorProgress;
        this.actionButton = actionButton;
        this.frameLayout = frameLayout;
        this.topGuideline = topGuideline;
        this.bottomLayout = bottomLayout;
        this.dividerView = dividerView;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.glView = glView;
        this.bottomGuideline = bottomGuideline;
        this.imageFrame = imageFrame;
        this.pixelImageMain = pixelImageMain;
        this.pixelImagePreview = pixelImagePreview;
        this.ivSave = ivSave;
        this.ivShare = ivShare;
        this.ivGo = ivGo;
        this.loadingView = loadingView;
        this.lottieView = lottieView;
        this.contentLayout = contentLayout;
        this.recyclerPalette = recyclerPalette;
        this.subtitleText = subtitleText;
        this.fakeNewsText = fakeNewsText;
        this.shadowView = shadowView;
    }

}
