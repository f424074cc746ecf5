/*
 * Builds the concrete binding for an edit and finish screen layout. A static table assigns 28 view
 * ids to slots 1–28, and mapBindings fills a 29-slot array from the inflated hierarchy, with slot
 * 0 for the root. The private constructor casts each slot to the type EditScreenBinding expects
 * and hands the views over in that class's parameter order. No variables are bound; dirtyFlags
 * only tracks whether a rebind was requested, set by invalidateAll and cleared by executeBindings.
 */
package app.ui.binding;

import android.opengl.GLSurfaceView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.ui.edit.widget.EditColorProgressView;
import com.minovex.sandbox.ui.edit.widget.EditGoodsView;
import com.minovex.sandbox.ui.edit.widget.EditLoadingView;

public class PixelFinishFragmentBinding extends EditScreenBinding {

    // maps view ids to their slot in the bindings array
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Ids come from the app's generated R class, except for slot 27; an id absent from the
        // inflated layout leaves its slot null.
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.glview, 1);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.bucket_view, 2);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.bomb_view, 3);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_palette_shadow, 4);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.rv_palette, 5);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.color_progress, 6);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_reposition, 7);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.adBanner, 8);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_guide_frame, 9);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_frame, 10);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_placement_view, 11);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_btn_skip, 12);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_recommend_constraint, 13);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_recommend_title, 14);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.guide_recommend, 15);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.card_recommend_left, 16);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_recommend_left, 17);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.card_recommend_right, 18);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_recommend_right, 19);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_linear_bottom, 20);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_save, 21);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_share, 22);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_go, 23);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.finish_tv_fake_news, 24);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.lottie_view, 25);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_scene_1_title, 26);
        // Slot 27 is keyed by an id from a different library's R class and is passed to
        // EditScreenBinding as imageView.
        viewIdMap.put(com.ironsource.sdk.mediation.R.id.back, 27);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.loading_view, 28);
    }

    // non-zero while a rebind is pending
    private long dirtyFlags = -1;

    public PixelFinishFragmentBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 is the slot count: the root at 0 plus the 28 mapped ids, so every index read below,
        // up to 28, is in range.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, null, viewIdMap));
    }

    private PixelFinishFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is used exactly once, in EditScreenBinding's parameter order rather than slot
        // order. For example, slot 8 (adBanner) becomes containerLayout and slot 0, the root,
        // becomes contentLayout. A cast fails here if the layout uses a different view type for
        // that id.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[8]
                , (ImageView) bindings[27]
                , (EditGoodsView) bindings[3]
                , (EditGoodsView) bindings[2]
                , (CardView) bindings[16]
                , (CardView) bindings[18]
                , (EditColorProgressView) bindings[6]
                , (Button) bindings[12]
                , (FrameLayout) bindings[10]
                , (Guideline) bindings[9]
                , (LinearLayout) bindings[20]
                , (View) bindings[11]
                , (ConstraintLayout) bindings[13]
                , (TextView) bindings[24]
                , (GLSurfaceView) bindings[1]
                , (Guideline) bindings[15]
                , (ImageView) bindings[23]
                , (PixelImageView) bindings[17]
                , (PixelImageView) bindings[19]
                , (ImageView) bindings[7]
                , (ImageView) bindings[21]
                , (ImageView) bindings[22]
                , (EditLoadingView) bindings[28]
                , (LottieAnimationView) bindings[25]
                , (ConstraintLayout) bindings[0]
                , (RecyclerView) bindings[5]
                , (TextView) bindings[14]
                , (TextView) bindings[26]
                , (View) bindings[4]
        );
        // contentLayout holds slot 0, the root; its tag is cleared after mapping, and setRootTag
        // then links the root view to this binding.
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Schedules the first rebind; hasPendingBindings stays true until executeBindings runs.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions exist to evaluate, so executing bindings only clears the flag, under
            // the same lock that invalidateAll uses.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reading under the lock sees the latest value written by invalidateAll or
            // executeBindings, even from another thread.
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
        // Called after the synchronized block ends, so the rebind request is made without holding
        // this object's lock.
        requestRebind();
    }

}
