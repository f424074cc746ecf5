/*
 * Exposes the nineteen views of the congratulations layout as final public fields. These are the
 * root, title and center frames; three reward items, each with a frame, a view and a text; the
 * flash, gift animation and star images; the gift row; and the ivCongrats and continue texts. The
 * constructor gives component, root and local field count to ViewDataBinding before storing any
 * view. Its parameter order differs from the field order, with congratsRoot eleventh, so callers
 * must follow the parameter list.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class RewardCongratsBindingBase extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout congratsRoot;
    @NonNull
    public final FrameLayout frameCenter;
    @NonNull
    public final FrameLayout frameTitle;
    @NonNull
    public final FrameLayout itemReward0;
    @NonNull
    public final FrameLayout itemReward1;
    @NonNull
    public final FrameLayout itemReward2;
    /**
     * Typed TextView, so the slot a subclass passes here must hold a TextView or its cast fails.
     */
    @NonNull
    public final TextView ivCongrats;
    @NonNull
    public final ImageView ivFlash;
    @NonNull
    public final ImageView ivGiftAnim;
    @NonNull
    public final ImageView ivStar;
    @NonNull
    public final LinearLayout linearGift;
    @NonNull
    public final TextView tvContinue;
    @NonNull
    public final TextView tvReward0;
    @NonNull
    public final TextView tvReward1;
    @NonNull
    public final TextView tvReward2;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final View vReward0;
    @NonNull
    public final View vReward1;
    @NonNull
    public final View vReward2;
    /**
     * Six TextView, five FrameLayout and three View parameters share types, so a swapped pair of
     * same-typed arguments compiles and stores the wrong view without any error.
     */
    protected RewardCongratsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull FrameLayout frameCenter, @NonNull FrameLayout frameTitle,
        @NonNull FrameLayout itemReward0, @NonNull FrameLayout itemReward1,
        @NonNull FrameLayout itemReward2, @NonNull TextView ivCongrats, @NonNull ImageView ivFlash,
        @NonNull ImageView ivGiftAnim, @NonNull ImageView ivStar, @NonNull LinearLayout linearGift,
        @NonNull ConstraintLayout congratsRoot, @NonNull TextView tvContinue,
        @NonNull TextView tvReward0, @NonNull TextView tvReward1, @NonNull TextView tvReward2,
        @NonNull TextView tvTitle, @NonNull View vReward0, @NonNull View vReward1,
        @NonNull View vReward2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.congratsRoot = congratsRoot;
        this.frameCenter = frameCenter;
        this.frameTitle = frameTitle;
        this.itemReward0 = itemReward0;
        this.itemReward1 = itemReward1;
        this.itemReward2 = itemReward2;
        this.ivCongrats = ivCongrats;
        this.ivFlash = ivFlash;
        this.ivGiftAnim = ivGiftAnim;
        this.ivStar = ivStar;
        this.linearGift = linearGift;
        this.tvContinue = tvContinue;
        this.tvReward0 = tvReward0;
        this.tvReward1 = tvReward1;
        this.tvReward2 = tvReward2;
        this.tvTitle = tvTitle;
        this.vReward0 = vReward0;
        this.vReward1 = vReward1;
        this.vReward2 = vReward2;
    }
}
