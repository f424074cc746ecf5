/*
 * Bottom panel of the share screen that lets the user pick a pixel shape and press share. It wraps
 * a ShapeAdapter in a horizontal RecyclerView, starting from the image's current shape. On share,
 * it passes the pressed view to the caller's listener, with the selected shape stored in the
 * view's tag. showIn adds the panel to a parent, translated down by the parent's height as the
 * start point for sliding in.
 */
package popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelShape;
import com.minovex.sandbox.utils.base.DensityUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The lint check is suppressed because the view has only this custom constructor, not the standard
 * ones used for XML inflation.
 */
@SuppressLint("ViewConstructor")
public class ShareBottomView extends RelativeLayout {

    private PixelImage image;
    private ShapeAdapter shapeAdapter;

    public ShareBottomView(Context context, PixelImage image, ShapeAdapter.ShapeSelectListener shapeSelectListener,
                                     View.OnClickListener onClickListener) {
        super(context);

        int height = DensityUtils.dpToPx(context, 180f);
        View root = LayoutInflater.from(context).inflate(R.layout.inflate_share_bottom_for_effect, null, false);
        // The inflated content is fixed at 180dp high and matches the parent's width.
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        this.image = image;

        shapeAdapter = new ShapeAdapter(image.getShape(), shapeSelectListener);

        RecyclerView recyclerView = root.findViewById(R.id.shapeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(shapeAdapter);

        root.findViewById(R.id.shareBtn).setOnClickListener(v -> onShareClicked(onClickListener, v));
    }

    public static ShareBottomView showIn(Context context, ViewGroup parent, PixelImage image,
                                         ShapeAdapter.ShapeSelectListener shapeSelectListener,
                                         View.OnClickListener onClickListener) {
        ShareBottomView bottomView = new ShareBottomView(context, image, shapeSelectListener, onClickListener);
        // 需要 translate 时是从屏幕底部的
        bottomView.setTranslationY(parent.getHeight());
        bottomView.setBackgroundResource(R.drawable.shape_rect_top_r16);
        parent.addView(bottomView);
        return bottomView;
    }

    private void onShareClicked(View.OnClickListener onClickListener, View view) {
        // The listener reads the chosen shape from view.getTag(), which is overwritten on every
        // click. With a null listener, a click only sets the tag.
        view.setTag(shapeAdapter.getSelectedShape());
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setShape(PixelShape shape) {
        shapeAdapter.selectShape(shape);
        // selectShape does not redraw rows, so the adapter is notified here.
        shapeAdapter.notifyDataSetChanged();
    }

    public PixelShape getCurrentShape() {
        return shapeAdapter.getSelectedShape();
    }
}
