/*
 * Binds the video reward dialog layout, which has no binding expressions. mapBindings fills a
 * 14-slot array, with the tagged root frame in slot 0 and thirteen views placed by id in slots 1
 * to 13. The private constructor casts the slots into VideoRewardDialogBindingBase's parameters.
 * One id, iv_close, comes from another library's R class rather than the app's. The dirty flag
 * only tracks whether a scheduled rebind is still pending.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class VideoRewardDialogBinding extends app.ui.binding.VideoRewardDialogBindingBase {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // For example tv_anchor maps to slot 4, and the private constructor casts slot 4 to
        // ImageView for the tvAnchor field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.tv_sub_title, 2);
        sViewsWithIds.put(R.id.iv_turn, 3);
        sViewsWithIds.put(R.id.tv_anchor, 4);
        sViewsWithIds.put(R.id.frame_btn, 5);
        sViewsWithIds.put(R.id.iv_btn_video, 6);
        sViewsWithIds.put(R.id.tv_start, 7);
        sViewsWithIds.put(R.id.tv_back, 8);
        sViewsWithIds.put(R.id.frame_hider, 9);
        sViewsWithIds.put(R.id.v_hider_light, 10);
        sViewsWithIds.put(R.id.tv_hider, 11);
        sViewsWithIds.put(R.id.iv_hider, 12);
        sViewsWithIds.put(com.ironsource.sdk.mediation.R.id.iv_close, 13);
    }
    private long mDirtyFlags = -1L;

    public VideoRewardDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the highest slot, 13, plus one for the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private VideoRewardDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // frameRoot came from slot 0, the root found through its tag; that tag is cleared before
        // setRootTag links the root to this binding.
        this.frameRoot.setTag(null);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
