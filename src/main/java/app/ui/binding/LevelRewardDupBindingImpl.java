/*
 * Binds the level reward layout to LevelRewardBaseBinding. The public constructor collects the
 * root and eleven id-tagged views into a twelve-slot array. The private constructor casts each
 * slot into the base constructor's argument order. It then keeps the root, clears its tag, tags it
 * with this binding and flags the binding dirty. No expressions are bound, so a dirty flag guarded
 * by the object's lock is the only state here.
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

public class LevelRewardDupBindingImpl extends LevelRewardBaseBinding {

     /**
      * Holds the slot per view id; slot 0 is the root, so the eleven ids occupy slots 1 to 11.
      */
     private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
     /**
      * All bits set at first; the constructor's invalidateAll call replaces this with 1.
      */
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

    public LevelRewardDupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gets 12 slots: one for each id in the table plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, VIEW_INDEXES));
    }

    private LevelRewardDupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reordered for the base constructor; for example tv_level_title in slot 5 becomes
        // tvLevelTitle, the ninth argument.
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
        // The root's tag is cleared before setRootTag stores this binding on it.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The layout has nothing to evaluate, so resetting the flag is the whole rebind.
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
            // Written under the same lock that hasPendingBindings takes, before requestRebind
            // arranges for executeBindings to run.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    
}
