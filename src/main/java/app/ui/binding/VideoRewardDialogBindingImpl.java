/*
 * Binds the video reward dialog layout to VideoRewardDialogBindingBase, using the same slots and
 * argument order as VideoRewardDialogBinding but writing the app's R class out in full. The public
 * constructor has mapBindings walk the root into a 14-slot array, with slot 0 for the tagged root
 * frame and slots 1 to 13 from sViewsWithIds. The private constructor casts and forwards these
 * slots. With no binding expressions, the rest of the class only sets, clears and reports a single
 * dirty flag.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VideoRewardDialogBindingImpl extends app.ui.binding.VideoRewardDialogBindingBase {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // For example v_hider_light maps to slot 10, which is passed last as the plain View
        // vHiderLight.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_title, 1);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_sub_title, 2);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_turn, 3);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_anchor, 4);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.frame_btn, 5);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_btn_video, 6);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_start, 7);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_back, 8);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.frame_hider, 9);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_hider_light, 10);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_hider, 11);
        sViewsWithIds.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_hider, 12);
        sViewsWithIds.put(com.ironsource.sdk.mediation.R.id.iv_close, 13);
    }
    /**
     * Starts with all bits set, so the binding reports pending work before its first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public VideoRewardDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The null argument means no included layouts are mapped into the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private VideoRewardDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[10]
            );
        // Clears the root tag mapBindings used, then setRootTag associates the root view with this
        // binding.
        this.frameRoot.setTag(null);
        setRootTag(root);
        // Called last, after every field is assigned, to mark the binding dirty and schedule a
        // rebind.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
