/*
 * Concrete binding for a scene layout that resolves twenty-one views by id and binds no data
 * variables. The public constructor has mapBindings fill a 21-slot array using viewIndexes. The
 * private constructor casts the slots into the SceneScreenBinding constructor's parameters and
 * keeps slot 0 as rootLayout2. dirtyFlags only tracks whether a rebind is pending, since
 * executeBindings updates no view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.ui.edit.widget.EditLoadingView;
import com.minovex.sandbox.ui.scene.SceneView;

public class SceneEditLoadingBinding extends SceneScreenBinding {

    /**
     * Table of view id to slot that mapBindings reads. The static block fills all 20 entries,
     * slots 1 to 20, at class load, before any constructor can run.
     */
    @Nullable
    private static final SparseIntArray viewIndexes = new SparseIntArray();
    /**
     * The initial -1 counts as pending. invalidateAll in the constructor sets the flag to 1 and
     * asks for a rebind, and executeBindings resets it to 0 without touching any view.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final ConstraintLayout rootLayout2;

    public SceneEditLoadingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 must be one more than the highest slot in viewIndexes, 20 for guideline, so every
        // mapped view has a place in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, viewIndexes));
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

    private SceneEditLoadingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 20 views are passed in the superclass's parameter order, not in slot order. The
        // first argument is slot 14, which the static block maps from auto_guide, and the seventh
        // is slot 20, the guideline. A wrong cast type throws ClassCastException at construction,
        // while a wrong index between views of the same type compiles and stores the wrong view.
        super(bindingComponent, root, 0
            , (LottieAnimationView) bindings[14]
            , (View) bindings[10]
            , (ConstraintLayout) bindings[15]
            , (TextView) bindings[16]
            , (RecyclerView) bindings[13]
            , (TextView) bindings[12]
            , (Guideline) bindings[20]
            , (ImageView) bindings[3]
            , (ImageView) bindings[19]
            , (ImageView) bindings[18]
            , (View) bindings[5]
            , (ProgressBar) bindings[6]
            , (ImageView) bindings[8]
            , (SceneView) bindings[1]
            , (TextView) bindings[17]
            , (View) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (ConstraintLayout) bindings[11]
            , (EditLoadingView) bindings[9]
            );
        // Slot 0 is the layout root. Its tag is cleared here, and setRootTag then attaches this
        // binding to root.
        this.rootLayout2 = (ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        
        setRootTag(root);
        invalidateAll();
    }

    static {
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.scene, 1);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.top_bg, 2);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_back, 3);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_title, 4);

        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.process_bg, 5);
        // progress_bar here and guideline below are read from other packages' R classes. Their
        // values must match the ids used in the layout for the views to be mapped to slots 6 and
        // 20.
        viewIndexes.put(com.ironsource.sdk.mediation.R.id.progress_bar, 6);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_progress, 7);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.reward, 8);

        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.view_edit_loading, 9);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.bottom_bg, 10);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.uncomplete_view, 11);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.elem_tips, 12);

        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.elem_list, 13);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.auto_guide, 14);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.complete_view, 15);

        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.congrats, 16);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.sub_title, 17);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_share, 18);
        viewIndexes.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_download_pic, 19);
        viewIndexes.put(com.google.android.material.R.id.guideline, 20);
    }
}
