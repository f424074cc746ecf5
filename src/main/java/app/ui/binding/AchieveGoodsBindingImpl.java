/*
 * Binds the achievement goods layout to AchieveGoodsBaseBinding. The public constructor collects
 * the root and the id-tagged views into an array. The private constructor casts each slot to its
 * field type, tags the root with this binding and marks the binding dirty. The layout binds no
 * expressions, so a lock-guarded dirty flag is the only state, and a rebind just clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchieveGoodsBindingImpl extends AchieveGoodsBaseBinding  {

     /**
      * Holds the slot in the bindings array for each view id; slot 0 is reserved for the root, so
      * the nine ids fill slots 1 to 9.
      */
     private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
     /**
      * Starts with every bit set; the constructor's invalidateAll call replaces it with 1 before
      * any caller can read it.
      */
     private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout root;
    static {
        VIEW_INDEXES.put(R.id.top_container, 1);
        VIEW_INDEXES.put(R.id.tv_title, 2);
        VIEW_INDEXES.put(R.id.tv_sub_title, 3);
        VIEW_INDEXES.put(R.id.title_goods_bucket, 4);
        VIEW_INDEXES.put(R.id.title_goods_bomb, 5);
        VIEW_INDEXES.put(R.id.title_goods_tip, 6);
        VIEW_INDEXES.put(R.id.f_back, 7);
        VIEW_INDEXES.put(R.id.img_back, 8);
        VIEW_INDEXES.put(R.id.recycler, 9);
    }

    public AchieveGoodsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gets 10 slots, one per id plus the root; for example tv_title lands in slot
        // 2 and is passed on as the base class's title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, VIEW_INDEXES));
    }

    private AchieveGoodsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: goodsBomb comes from slot
        // 5 and goodsBucket from slot 4.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (com.minovex.sandbox.ui.achievement.widget.AchieveGoodsView) bindings[5]
            , (com.minovex.sandbox.ui.achievement.widget.AchieveGoodsView) bindings[4]
            , (com.minovex.sandbox.ui.achievement.widget.AchieveGoodsView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag records this binding on the root view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to apply, clearing the flag is the whole rebind, and hasPendingBindings
            // then reports false.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Set under the same lock that hasPendingBindings takes, before requestRebind
            // schedules executeBindings.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    
}
