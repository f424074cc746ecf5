/*
 * Binds the medal list layout to MedalListBaseBinding. The public constructor collects the root
 * and twelve id-tagged views into a thirteen-slot array. The private constructor casts each slot
 * into the base constructor's alphabetical argument order. It then keeps the root, clears its tag,
 * tags it with this binding and marks the binding dirty. No expressions are bound, so the
 * lock-guarded dirty flag is the only state.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MedalListBindingImpl extends MedalListBaseBinding {

     /**
      * Holds the slot for each view id; slot 0 is the root, so the twelve ids fill slots 1 to 12.
      */
     private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
     /**
      * Starts with all bits set; the constructor's invalidateAll call replaces it with 1.
      */
     private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout root;
    static {
        VIEW_INDEXES.put(R.id.title, 1);
        VIEW_INDEXES.put(R.id.sub_title, 2);
        VIEW_INDEXES.put(R.id.medal_list, 3);
        VIEW_INDEXES.put(R.id.iv_top, 4);
        VIEW_INDEXES.put(R.id.shader, 5);
        VIEW_INDEXES.put(R.id.lottie, 6);
        VIEW_INDEXES.put(R.id.anim_view, 7);
        VIEW_INDEXES.put(R.id.anim_gray, 8);
        VIEW_INDEXES.put(R.id.anim_colored, 9);
        VIEW_INDEXES.put(R.id.frame, 10);
        VIEW_INDEXES.put(R.id.anim_date, 11);
        VIEW_INDEXES.put(R.id.anim_subtitle, 12);
    }

    public MedalListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gets 13 slots, one per id plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, VIEW_INDEXES));
    }

    private MedalListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base constructor: the frame id in slot 10 becomes
        // frameImage, and title from slot 1 is the last argument.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[4]
            , (com.airbnb.lottie.LottieAnimationView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag records this binding on the root view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing to apply, so clearing the flag is the entire rebind and hasPendingBindings
            // then returns false.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Set under the lock that hasPendingBindings also takes, then requestRebind schedules
            // executeBindings.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    
}
