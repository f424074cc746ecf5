/*
 * Binds the congratulations layout, which has no expressions. mapBindings walks the view tree into
 * a 19-slot array, placing 18 views by id in slots 1 to 18 and the tagged root in slot 0. The
 * private constructor casts each slot and passes them to RewardCongratsBindingBase, following that
 * constructor's parameter order rather than the slot numbers. After construction the flags stay
 * dirty until the first executeBindings, which only clears them.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class RewardCongratsBinding extends app.ui.binding.RewardCongratsBindingBase {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each reward column takes three consecutive slots for its item, view and text; for reward
        // 1 that is item_reward_1 at 12, v_reward_1 at 13 and tv_reward_1 at 14.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_congrats, 1);
        sViewsWithIds.put(R.id.f_title, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.f_center, 4);
        sViewsWithIds.put(R.id.iv_flash, 5);
        sViewsWithIds.put(R.id.iv_gift_anim, 6);
        sViewsWithIds.put(R.id.iv_star, 7);
        sViewsWithIds.put(R.id.linear_gift, 8);
        sViewsWithIds.put(R.id.item_reward_0, 9);
        sViewsWithIds.put(R.id.v_reward_0, 10);
        sViewsWithIds.put(R.id.tv_reward_0, 11);
        sViewsWithIds.put(R.id.item_reward_1, 12);
        sViewsWithIds.put(R.id.v_reward_1, 13);
        sViewsWithIds.put(R.id.tv_reward_1, 14);
        sViewsWithIds.put(R.id.item_reward_2, 15);
        sViewsWithIds.put(R.id.v_reward_2, 16);
        sViewsWithIds.put(R.id.tv_reward_2, 17);
        sViewsWithIds.put(R.id.tv_continue, 18);
    }
    private long mDirtyFlags = -1L;

    public RewardCongratsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is one more than the highest slot, 18, which leaves room for the root in slot 0; the
        // null argument means no included layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private RewardCongratsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[16]
            );
        // Clears the tag mapBindings used to recognise the root, before setRootTag ties the root
        // view to this binding.
        this.congratsRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // no expressions to bind; only clears the dirty flags
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero flag means invalidateAll ran and executeBindings has not yet cleared it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
