/*
 * Binds a day reward item layout with no expressions. mapBindings fills a five-slot array, placing
 * four views by id in slots 1 to 4 and the tagged root frame in slot 0. The private constructor
 * casts slots 3, 1, 2 and 4, in that order, into DayThumbBaseBinding's constructor. The root frame
 * stays private here, and the dirty flags only record whether a rebind is pending.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DayRewardItemBinding extends app.ui.binding.DayThumbBaseBinding {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // For example R.id.tvDay maps to slot 4, which the private constructor casts to
        // ProgressTextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.root_view, 1);
        sViewsWithIds.put(R.id.thumb, 2);
        sViewsWithIds.put(R.id.bg, 3);
        sViewsWithIds.put(R.id.tvDay, 4);
    }
    /**
     * Starts at -1L so hasPendingBindings reports true before the first executeBindings.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout rootFrame;

    public DayRewardItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private DayRewardItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.minovex.sandbox.common.widget.ProgressTextView) bindings[4]
            );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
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
