/*
 * Wraps an inflated action dialog layout that has no binding expressions. The public constructor
 * has mapBindings collect views into a five-slot array: four views are placed by id through
 * sViewsWithIds in slots 1 to 4, and the tagged root card goes in slot 0. The private constructor
 * casts each slot and hands it to ActionDialogBindingBase. The dirty flag only records whether a
 * scheduled rebind is still pending.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ActionDialogBinding extends app.ui.binding.ActionDialogBindingBase {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers are array indices; for example cancel maps to 3, which the private
        // constructor casts to FrameLayout for the cancel field. The close id is read from another
        // library's R class, not the app's.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bg, 1);
        sViewsWithIds.put(R.id.btn, 2);
        sViewsWithIds.put(R.id.cancel, 3);
        sViewsWithIds.put(com.smaato.sdk.R.id.close, 4);
    }
    /**
     * Starting at -1L makes hasPendingBindings return true until the first executeBindings clears
     * it.
     */
    private long mDirtyFlags = -1L;

    public ActionDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private ActionDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[0]
            );
        this.cardRoot.setTag(null);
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
