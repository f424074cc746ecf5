/*
 * Keeps the five views of the color-now dialog as final public fields, so callers reach them
 * without lookups; the root card is not among them and stays with the subclass. The constructor
 * hands component, root and local field count to ViewDataBinding first, then stores each view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ColorNowDialogBindingBase extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameClose;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView tvColorNow;
    @NonNull
    public final TextView tvDesc;
    @NonNull
    public final TextView tvTitle;
    protected ColorNowDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull FrameLayout frameClose, @NonNull ImageView imageView, @NonNull TextView tvColorNow,
        @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameClose = frameClose;
        this.imageView = imageView;
        this.tvColorNow = tvColorNow;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
    }
}
