package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract holder for eight non-null views: an icon ImageView, title and subtitle texts, a
 * ProgressBar and its progress text, a FrameLayout, a plain View and a number text. Subclasses
 * find these views and hand them to the protected constructor, which keeps them once
 * ViewDataBinding's constructor has run.
 */
public abstract class ProgressItemBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout frameBtn;
    @NonNull
    public final View btnIconView;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tvBtnNumber;
    @NonNull
    public final TextView tvProgress;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final TextView tvTitle;


    /**
     * Four arguments are TextViews, so a subclass that swaps two of them still compiles but stores
     * the wrong view in each field.
     */
    protected ProgressItemBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout frameBtn, View btnIconView, ImageView ivIcon, ProgressBar progressBar, TextView tvBtnNumber, TextView tvProgress, TextView tvSubTitle, TextView tvTitle) {
        super(bindingComponent, root, localFieldCount);
        this.frameBtn = frameBtn;
        this.btnIconView = btnIconView;
        this.ivIcon = ivIcon;
        this.progressBar = progressBar;
        this.tvBtnNumber = tvBtnNumber;
        this.tvProgress = tvProgress;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

}
