/*
 * Binds the color-now dialog layout, which has no expressions. mapBindings fills a six-slot array,
 * with slots 1 to 5 placed by view id and slot 0 holding the root card. The private constructor
 * casts the slots into ColorNowDialogBindingBase in that constructor's parameter order, not slot
 * order. The root card is kept here as a private field rather than passed up.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorNowDialogBinding extends app.ui.binding.ColorNowDialogBindingBase {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Every slot must stay below the count of 6 given to mapBindings; for example tv_color_now
        // maps to slot 5, which becomes tvColorNow.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.f_close, 2);
        sViewsWithIds.put(com.appsflyer.R.id.image, 3);
        sViewsWithIds.put(R.id.tv_desc, 4);
        sViewsWithIds.put(R.id.tv_color_now, 5);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.cardview.widget.CardView rootCard;

    public ColorNowDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ColorNowDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // Slot 0 is not listed in sViewsWithIds; mapBindings fills it from the tagged root view.
        this.rootCard = (androidx.cardview.widget.CardView) bindings[0];
        this.rootCard.setTag(null);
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
