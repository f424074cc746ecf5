/*
 * Abstract holder for a day-thumbnail layout's views: a background View, a FrameLayout, an
 * ImageView and a ProgressTextView. Concrete subclasses resolve these four views from the inflated
 * layout and pass them to the protected constructor, which stores them after the ViewDataBinding
 * super constructor runs.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.minovex.sandbox.common.widget.ProgressTextView;

public abstract class DayThumbBaseBinding extends ViewDataBinding {

    @NonNull
    public final View bg;
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final ImageView thumb;
    @NonNull
    public final ProgressTextView dayText;

    protected DayThumbBaseBinding(Object bindingComponent, View root, int localFieldCount, View bg, FrameLayout rootView, ImageView thumb, ProgressTextView dayText) {
        super(bindingComponent, root, localFieldCount);
        this.bg = bg;
        this.rootView = rootView;
        this.thumb = thumb;
        this.dayText = dayText;
    }

}
