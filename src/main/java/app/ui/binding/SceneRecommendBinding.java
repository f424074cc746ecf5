/*
 * Builds the concrete binding for a scene finish layout with recommendations. A static table
 * assigns 26 view ids to slots 1–26, and ViewDataBinding.mapBindings fills a 27-slot array, with
 * slot 0 for the root. The private constructor casts each slot and passes it to
 * PixelFinishBaseBinding in that class's parameter order. Without bound variables, dirtyFlags just
 * records a requested rebind: invalidateAll sets it to 1, executeBindings clears it to 0, and
 * hasPendingBindings reports whether it is non-zero.
 */
package app.ui.binding;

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

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.ui.share.PixelFinishReplayView;

public class SceneRecommendBinding extends PixelFinishBaseBinding {

    // maps view ids to their slot in the bindings array
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot numbers start at 1 because slot 0 holds the root view, which the constructor passes
        // on as constraintBottom.
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_bg, 1);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_scene_1_title, 2);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.btn_scene_1_skip, 3);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.frame_image, 4);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.v_image_placement, 5);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.constraint_recommend, 6);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_recommend_title, 7);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.guide_recommend, 8);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.card_recommend_left, 9);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_recommend_left, 10);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.card_recommend_right, 11);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_recommend_right, 12);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.linear_bottom, 13);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_upload, 14);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_save, 15);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_share, 16);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_go, 17);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.pixel_finish_replay_view, 18);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_replay, 19);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.iv_back, 20);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.lottie_view, 21);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.watchVideo, 22);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tvFakeNews, 23);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.btn_effect, 24);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.tv_effect_hint, 25);
        viewIdMap.put(sandbox.pixel.number.coloring.book.page.art.free.R.id.placeHolderView, 26);
    }

    // non-zero while a rebind is pending
    private long dirtyFlags = -1;

    public SceneRecommendBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 slots: the root plus 26 ids, matching the highest index, 26, read by the private
        // constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, null, viewIdMap));
    }

    private SceneRecommendBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are consumed in PixelFinishBaseBinding's parameter order, not slot order. For
        // example, slot 24 (btn_effect) becomes backgroundView, slot 14 (iv_upload) becomes ivGo
        // and slot 22 (watchVideo) becomes ivBack. Each of the 27 slots is used once, and a
        // mismatched view type for an id fails its cast here.
        super(bindingComponent, root, 0
                , (View) bindings[24]
                , (Button) bindings[3]
                , (CardView) bindings[9]
                , (CardView) bindings[11]
                , (ConstraintLayout) bindings[6]
                , (ConstraintLayout) bindings[0]
                , (FrameLayout) bindings[4]
                , (Guideline) bindings[8]
                , (ImageView) bindings[20]
                , (ImageView) bindings[17]
                , (PixelImageView) bindings[10]
                , (PixelImageView) bindings[12]
                , (ImageView) bindings[19]
                , (ImageView) bindings[15]
                , (ImageView) bindings[16]
                , (ImageView) bindings[14]
                , (LinearLayout) bindings[13]
                , (LottieAnimationView) bindings[21]
                , (PixelFinishReplayView) bindings[18]
                , (View) bindings[26]
                , (TextView) bindings[25]
                , (TextView) bindings[23]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (View) bindings[1]
                , (View) bindings[5]
                , (ImageView) bindings[22]
        );
        // constraintBottom is slot 0, the root; its binding tag is cleared, then setRootTag
        // attaches this binding to the root view.
        this.constraintBottom.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and asks the framework to schedule executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to evaluate, so this only marks the binding clean.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value counts as pending, including the initial -1.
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
        // Requested after the lock is released, so scheduling does not run while this object is
        // locked.
        requestRebind();
    }

}
