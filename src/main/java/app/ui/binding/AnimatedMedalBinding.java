/*
 * Binds a medal-list layout to its views. A static table ties twelve view ids to array slots 1–12,
 * and ViewDataBinding.mapBindings walks the inflated hierarchy into a 13-slot array. The private
 * constructor then casts each slot into the view fields held by MedalListBaseBinding. No variables
 * or expressions are bound, so dirtyFlags only records a requested rebind: invalidateAll sets it,
 * executeBindings clears it and hasPendingBindings reports it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.R;

public class AnimatedMedalBinding extends MedalListBaseBinding {

    // maps view ids to their slot in the bindings array
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot numbers start at 1 because slot 0 is left for the root, which the private
        // constructor reads as a ConstraintLayout.
        viewIdMap.put(R.id.title, 1);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.sub_title, 2);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.medal_list, 3);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_top, 4);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.shader, 5);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.lottie, 6);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.anim_view, 7);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.anim_gray, 8);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.anim_colored, 9);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.frame, 10);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.anim_date, 11);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.anim_subtitle, 12);
    }

    // non-zero while a rebind is pending
    private long dirtyFlags = -1;

    @NonNull
    private final ConstraintLayout rootLayout;

    public AnimatedMedalBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the array length: the root slot plus the twelve mapped ids, so the highest index
        // read, 12, stays in range.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, viewIdMap));
    }

    private AnimatedMedalBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields. Slots are passed in the base constructor's
        // parameter order, not slot order: slot 9 goes first and slot 1 last.
        super(bindingComponent, root, 0
                , (ImageView) bindings[9]
                , (TextView) bindings[11]
                , (ImageView) bindings[8]
                , (TextView) bindings[12]
                , (ConstraintLayout) bindings[7]
                , (ImageView) bindings[10]
                , (ImageView) bindings[4]
                , (LottieAnimationView) bindings[6]
                , (RecyclerView) bindings[3]
                , (View) bindings[5]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the binding tag left on the root after mapping; setRootTag then attaches this
        // binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so executing the bindings only marks the binding clean, under the
            // same lock invalidateAll uses.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

}
