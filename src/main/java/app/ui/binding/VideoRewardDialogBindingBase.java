/*
 * Holds the fourteen views of the video reward dialog, including the root frame, as final public
 * fields. They are set once in the constructor, after ViewDataBinding receives the component, root
 * and local field count. The parameter list follows the field order, so a subclass passes the root
 * first, then the button row, the hider frame, five image views, five text views and the hider
 * light view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class VideoRewardDialogBindingBase extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameRoot;
    @NonNull
    public final LinearLayout frameBtn;
    @NonNull
    public final FrameLayout frameHider;
    @NonNull
    public final ImageView ivBtnVideo;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final ImageView ivHider;
    @NonNull
    public final ImageView ivTurn;
    /**
     * Typed ImageView: the subclass casts its slot to ImageView, so the layout view behind it must
     * be one.
     */
    @NonNull
    public final ImageView tvAnchor;
    @NonNull
    public final TextView tvBack;
    @NonNull
    public final TextView tvHider;
    @NonNull
    public final TextView tvStart;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final View vHiderLight;
    /**
     * Same-typed neighbours, such as the five ImageView parameters, compile in any order, so
     * swapping two stores the wrong view with no error.
     */
    protected VideoRewardDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull FrameLayout frameRoot, @NonNull LinearLayout frameBtn,
        @NonNull FrameLayout frameHider, @NonNull ImageView ivBtnVideo, @NonNull ImageView ivClose,
        @NonNull ImageView ivHider, @NonNull ImageView ivTurn, @NonNull ImageView tvAnchor,
        @NonNull TextView tvBack, @NonNull TextView tvHider, @NonNull TextView tvStart,
        @NonNull TextView tvSubTitle, @NonNull TextView tvTitle, @NonNull View vHiderLight) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameRoot = frameRoot;
        this.frameBtn = frameBtn;
        this.frameHider = frameHider;
        this.ivBtnVideo = ivBtnVideo;
        this.ivClose = ivClose;
        this.ivHider = ivHider;
        this.ivTurn = ivTurn;
        this.tvAnchor = tvAnchor;
        this.tvBack = tvBack;
        this.tvHider = tvHider;
        this.tvStart = tvStart;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.vHiderLight = vHiderLight;
    }
}
