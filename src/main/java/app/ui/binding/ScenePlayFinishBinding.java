/*
 * Concrete binding for a ConstraintLayout-rooted layout that resolves twenty-seven views by id,
 * the root included, and binds no data variables. The public constructor has mapBindings fill a
 * 27-slot array from viewIndexes, and the private constructor casts every slot, slot 0 included,
 * into the PixelFinishBaseBinding constructor's parameters. dirtyFlags only records whether a
 * rebind is pending, because executeBindings sets no views.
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

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.ui.share.PixelFinishReplayView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ScenePlayFinishBinding extends PixelFinishBaseBinding {

    /**
     * Holds the slots for view ids 1 to 26 and is filled in the static block at class load; slot 0
     * has no entry.
     */
    @Nullable
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * -1 leaves bindings pending from construction until executeBindings zeroes the flag.
     * invalidateAll sets it to 1 and calls requestRebind.
     */
    private long dirtyFlags = -1;

    public ScenePlayFinishBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 slots cover indexes 0 to 26; adding a view id above 26 to viewIndexes also requires
        // raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, null, viewIndexes));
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

    private ScenePlayFinishBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order: the first is slot 25, mapped
        // from btn_effect, and the sixth is slot 0, the root ConstraintLayout. Several
        // neighbouring arguments share a type, such as the PixelImageViews from slots 11 and 13,
        // so a swapped index still compiles and wires the wrong view.
        super(bindingComponent, root, 0
            , (View) bindings[25]
            , (Button) bindings[3]
            , (CardView) bindings[10]
            , (CardView) bindings[12]
            , (ConstraintLayout) bindings[7]
            , (ConstraintLayout) bindings[0]
            , (FrameLayout) bindings[4]
            , (Guideline) bindings[9]
            , (ImageView) bindings[21]
            , (ImageView) bindings[18]
            , (PixelImageView) bindings[11]
            , (PixelImageView) bindings[13]
            , (ImageView) bindings[20]
            , (ImageView) bindings[16]
            , (ImageView) bindings[17]
            , (ImageView) bindings[15]
            , (LinearLayout) bindings[14]
            , (LottieAnimationView) bindings[22]
            , (PixelFinishReplayView) bindings[19]
            , (View) bindings[6]
            , (TextView) bindings[26]
            , (TextView) bindings[24]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            , (View) bindings[1]
            , (View) bindings[5]
            , (ImageView) bindings[23]
            );
        // constraintBottom is slot 0, the layout root. Its tag is cleared before setRootTag stores
        // this binding on the root.
        this.constraintBottom.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    static {
        viewIndexes.put(R.id.v_bg, 1);
        viewIndexes.put(R.id.tv_scene_1_title, 2);
        viewIndexes.put(R.id.btn_scene_1_skip, 3);

        viewIndexes.put(R.id.frame_image, 4);
        viewIndexes.put(R.id.v_image_placement, 5);
        viewIndexes.put(R.id.placeHolderView, 6);

        viewIndexes.put(R.id.constraint_recommend, 7);
        viewIndexes.put(R.id.tv_recommend_title, 8);
        viewIndexes.put(R.id.guide_recommend, 9);

        viewIndexes.put(R.id.card_recommend_left, 10);
        viewIndexes.put(R.id.iv_recommend_left, 11);
        viewIndexes.put(R.id.card_recommend_right, 12);

        viewIndexes.put(R.id.iv_recommend_right, 13);
        viewIndexes.put(R.id.linear_bottom, 14);
        viewIndexes.put(R.id.iv_upload, 15);

        viewIndexes.put(R.id.iv_save, 16);
        viewIndexes.put(R.id.iv_share, 17);
        viewIndexes.put(R.id.iv_go, 18);

        viewIndexes.put(R.id.pixel_finish_replay_view, 19);
        viewIndexes.put(R.id.iv_replay, 20);
        viewIndexes.put(R.id.iv_back, 21);

        viewIndexes.put(R.id.lottie_view, 22);
        viewIndexes.put(R.id.watchVideo, 23);
        viewIndexes.put(R.id.tvFakeNews, 24);

        // btn_effect and tv_effect_hint hold the two highest slots, 25 and 26, which is why the
        // array size is 27.
        viewIndexes.put(R.id.btn_effect, 25);
        viewIndexes.put(R.id.tv_effect_hint, 26);
    }
}
