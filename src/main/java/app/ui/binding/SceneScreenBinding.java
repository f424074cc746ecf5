/*
 * Holds references to the views of a scene screen as public final fields, set once by the
 * protected constructor. It defines no bindings of its own. The component, root and observed-field
 * count go to ViewDataBinding, and each of the twenty view arguments is stored in its same-named
 * field. A subclass must therefore pass views in exactly the declared parameter order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.ui.edit.widget.EditLoadingView;
import com.minovex.sandbox.ui.scene.SceneView;

public abstract class SceneScreenBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LottieAnimationView lottieLoading;

    @NonNull
    public final View viewBackground;

    /**
     * Stored like any other view argument; nothing here ties it to the root passed to the base
     * constructor.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView ivLeft;

    @NonNull
    public final ImageView ivCenter;

    @NonNull
    public final ImageView ivRight;

    @NonNull
    public final View viewOverlay;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView ivClose;

    /**
     * The only parameter typed as SceneView, so a subclass must cast its slot to that type before
     * passing it.
     */
    @NonNull
    public final SceneView sceneView;

    @NonNull
    public final TextView textPrimary;

    @NonNull
    public final View viewDivider;

    @NonNull
    public final TextView textSecondary;

    @NonNull
    public final TextView textTertiary;

    @NonNull
    public final ConstraintLayout constraintContent;

    @NonNull
    public final EditLoadingView editLoadingView;

    /**
     * localFieldCount tells ViewDataBinding how many observable fields the subclass tracks; the
     * twenty view arguments are stored as given, without checks.
     */
    protected SceneScreenBinding(Object bindingComponent, View root, int localFieldCount
            , LottieAnimationView lottieLoading
            , View viewBackground
            , ConstraintLayout rootLayout
            , TextView titleText
            , RecyclerView recyclerView
            , TextView subtitleText
            , Guideline guideline
            , ImageView ivLeft
            , ImageView ivCenter
            , ImageView ivRight
            , View viewOverlay
            , ProgressBar progressBar
            , ImageView ivClose
            , SceneView sceneView
            , TextView textPrimary
            , View viewDivider
            , TextView textSecondary
            , TextView textTertiary
            , ConstraintLayout constraintContent
            , EditLoadingView editLoadingView
    ) {
        // Must precede the assignments, as Java requires; every field below is final and set
        // exactly once.
        super(bindingComponent, root, localFieldCount);
        this.lottieLoading = lottieLoading;
        this.viewBackground = viewBackground;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.subtitleText = subtitleText;
        this.guideline = guideline;
        this.ivLeft = ivLeft;
        this.ivCenter = ivCenter;
        this.ivRight = ivRight;
        this.viewOverlay = viewOverlay;
        this.progressBar = progressBar;
        this.ivClose = ivClose;
        this.sceneView = sceneView;
        this.textPrimary = textPrimary;
        this.viewDivider = viewDivider;
        this.textSecondary = textSecondary;
        this.textTertiary = textTertiary;
        this.constraintContent = constraintContent;
        this.editLoadingView = editLoadingView;
    }

}
