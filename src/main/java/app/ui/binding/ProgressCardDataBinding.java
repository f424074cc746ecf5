/*
 * Concrete binding that fills the eight base views from a ConstraintLayout-rooted layout and binds
 * no data variables. mapBindings builds a nine-slot array from viewIndexes, the private
 * constructor casts the slots into the base fields and keeps slot 0 as rootLayout, and dirtyFlags
 * only tracks whether a rebind is pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ProgressCardDataBinding extends ProgressCardBinding {

    @Nullable
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * The layout root from slot 0, which the constructor uses to clear the root's tag.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * -1 reports pending bindings until the first executeBindings, which sets no views and only
     * resets the flag to 0.
     */
    private long dirtyFlags = -1;

    public ProgressCardDataBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, viewIndexes));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private ProgressCardDataBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 6 becomes frameBtn because the static block maps R.id.frame_btn to 6. Each cast
        // must match that view's type in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[6]
            , (View) bindings[7]
            , (ImageView) bindings[1]
            , (ProgressBar) bindings[4]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    static {
        viewIndexes.put(R.id.iv_icon, 1);
        viewIndexes.put(R.id.tv_title, 2);
        viewIndexes.put(R.id.tv_sub_title, 3);

        // progress_bar is read from another package's R class; its value must equal the id the
        // layout gives the ProgressBar for that view to be mapped to slot 4.
        viewIndexes.put(com.ironsource.sdk.mediation.R.id.progress_bar, 4);
        viewIndexes.put(R.id.tv_progress, 5);
        viewIndexes.put(R.id.frame_btn, 6);

        viewIndexes.put(R.id.iv_btn_icon, 7);
        viewIndexes.put(R.id.tv_btn_number, 8);
    }
}
