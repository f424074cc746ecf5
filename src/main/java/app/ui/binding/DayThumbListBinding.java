/*
 * Concrete binding for the day-thumbnail list layout: it resolves four views by id into the base
 * fields and binds no data variables. The public constructor lets mapBindings fill a five-slot
 * array, the private constructor casts the slots, and dirtyFlags only tracks whether a rebind is
 * still pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.sandbox.common.widget.ProgressTextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DayThumbListBinding extends DayThumbBaseBinding {

    @Nullable
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    @NonNull
    private final FrameLayout rootFrame;
    /**
     * The initial -1 counts as pending. invalidateAll, called from the constructor, sets the flag
     * to 1 and requests a rebind, and executeBindings sets it back to 0 without touching any view.
     */
    private long dirtyFlags = -1;

    public DayThumbListBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 must be one more than the highest slot in viewIndexes, which is 4 for tvDay,
        // so every mapped view has a place.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIndexes));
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

    private DayThumbListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 (root_view) becomes the base rootView field, while slot 0 is the layout root kept
        // as rootFrame. Its tag is cleared before setRootTag stores this binding on root.
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (FrameLayout) bindings[1]
            , (ImageView) bindings[2]
            , (ProgressTextView) bindings[4]
            );
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    static {
        viewIndexes.put(R.id.root_view, 1);
        viewIndexes.put(R.id.thumb, 2);
        viewIndexes.put(R.id.bg, 3);
        viewIndexes.put(R.id.tvDay, 4);
    }
}
