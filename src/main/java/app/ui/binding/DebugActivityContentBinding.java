/*
 * Concrete binding that fills the twelve base fields from the inflated layout and binds no data
 * variables. The public constructor asks mapBindings for a twelve-slot array keyed by viewIndexes,
 * the private constructor casts each slot into its base field, and executeBindings only clears the
 * dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DebugActivityContentBinding extends DebugActivityBinding {

    /**
     * Maps view ids to slot numbers. Slot 0, which is cast to rootLayout, has no entry here; the
     * static block fills slots 1 to 11 at class load.
     */
    @Nullable
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * -1 marks the binding as pending at construction. invalidateAll then sets the flag to 1 and
     * requests a rebind, and executeBindings resets it to 0.
     */
    private long dirtyFlags = -1;

    public DebugActivityContentBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, viewIndexes));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private DebugActivityContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. abTest comes from slot 11
        // because the static block maps R.id.abTest to 11, and rootLayout comes from slot 0.
        super(bindingComponent, root, 0
            , (TextView) bindings[11]
            , (Toolbar) bindings[2]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[3]
            , (TextView) bindings[9]
            , (AppBarLayout) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            );
        this.rootLayout.setTag(null);
        
        setRootTag(root);
        invalidateAll();
    }
    static {
        viewIndexes.put(R.id.main_viewpager_appbar, 1);
        viewIndexes.put(R.id.activity_toolbar, 2);
        viewIndexes.put(R.id.debugInfo, 3);

        viewIndexes.put(R.id.open_subscribe, 4);
        viewIndexes.put(R.id.consume_vip, 5);
        viewIndexes.put(R.id.vip, 6);

        viewIndexes.put(R.id.server, 7);
        viewIndexes.put(R.id.resource_test, 8);
        viewIndexes.put(R.id.find_spec_pic, 9);

        viewIndexes.put(R.id.pixel_cover_debug_info, 10);
        viewIndexes.put(R.id.abTest, 11);
    }
}
