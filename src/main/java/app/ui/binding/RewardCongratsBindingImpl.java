/*
 * Binds the congratulations layout to RewardCongratsBindingBase, using the same id-to-slot mapping
 * and argument order as RewardCongratsBinding but naming R by its full package. The public
 * constructor lets mapBindings fill a 19-slot array from the inflated root: slot 0 holds the
 * tagged root and slots 1 to 18 come from sViewsWithIds. The private constructor casts each slot
 * to its declared view type. There are no binding expressions, so the only state is a dirty flag
 * that invalidateAll sets and executeBindings clears.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RewardCongratsBindingImpl extends app.ui.binding.RewardCongratsBindingBase {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers are array indices: tv_continue at 18 becomes tvContinue, and iv_congrats at
        // 1 becomes ivCongrats, cast to TextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_congrats, 1);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.f_title, 2);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_title, 3);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.f_center, 4);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_flash, 5);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_gift_anim, 6);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_star, 7);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.linear_gift, 8);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.item_reward_0, 9);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_reward_0, 10);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_reward_0, 11);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.item_reward_1, 12);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_reward_1, 13);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_reward_1, 14);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.item_reward_2, 15);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_reward_2, 16);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_reward_2, 17);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_continue, 18);
    }
    /**
     * -1L makes the binding count as pending from creation until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;

    public RewardCongratsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private RewardCongratsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A ClassCastException here means the view in a slot has a different type than its cast;
        // for example slot 8 must be a LinearLayout.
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
        this.congratsRoot.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and asks the library to schedule executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // no expressions to bind; only clears the dirty flags
        synchronized(this) {
            // Clearing every bit makes hasPendingBindings return false until the next
            // invalidateAll.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set under the lock before requestRebind, so a concurrent hasPendingBindings
                // already sees the pending state.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
