/*
 * Binds the level reward layout to LevelRewardBaseBinding. The public constructor collects the
 * root and eleven id-tagged views into a twelve-slot array. The private constructor casts each
 * slot and passes it in the base constructor's order, then keeps the root, clears its tag, tags it
 * with this binding and marks the binding dirty. The layout binds no expressions, so the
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

public class LevelRewardBindingImpl extends LevelRewardBaseBinding  {

     /**
      * Holds the slot for each view id; slot 0 is the root, so the eleven ids fill slots 1 to 11.
      */
     private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
     private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout root;
    static {
        VIEW_INDEXES.put(R.id.anim_bottom, 1);
        VIEW_INDEXES.put(R.id.iv_star, 2);
        VIEW_INDEXES.put(R.id.iv_achieve, 3);
        VIEW_INDEXES.put(R.id.anim_top, 4);
        VIEW_INDEXES.put(R.id.tv_level_title, 5);
        VIEW_INDEXES.put(R.id.tv_reach_time, 6);
        VIEW_INDEXES.put(R.id.tv_claim, 7);
        VIEW_INDEXES.put(R.id.tv_next_level, 8);
        VIEW_INDEXES.put(R.id.tv_bottom, 9);
        VIEW_INDEXES.put(R.id.gif_claim, 10);
        VIEW_INDEXES.put(R.id.f_close, 11);
    }

    public LevelRewardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gets 12 slots, one per id plus the root; views whose id has no entry are not
        // collected.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, VIEW_INDEXES));
    }

    private LevelRewardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base constructor: f_close from slot 11 becomes
        // closeFrame, and gif_claim from slot 10 becomes gifClaim.
        super(bindingComponent, root, 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.FrameLayout) bindings[11]
            , (pl.droidsonroids.gif.GifImageView) bindings[10]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            );
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag records this binding on it.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, clearing the flag completes the rebind and hasPendingBindings
            // turns false.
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
            // Set under the lock that hasPendingBindings reads under, then requestRebind schedules
            // executeBindings.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    
}
