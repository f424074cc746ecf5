/*
 * Backs a horizontal list of fourteen fixed pixel shapes, one selected at a time. selectedIndex is
 * the only selection state. The constructor and selectShape set it from a shape via indexOf,
 * falling back to 0, and onBindViewHolder draws the highlight from it. onClick changes it, rebinds
 * every row and tells the listener. Each row carries its position as a tag, so the single shared
 * click handler knows which shape was tapped.
 */
package popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.model.effect.PixelBlackShape;
import com.minovex.sandbox.model.effect.PixelShape;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * List order is the display order and the index space for selectedIndex. Entry 0 is the
     * fallback selection, and index 10 is the only PixelBlackShape.
     */
    private List<PixelShape> shapes = new ArrayList<>();
    private int selectedIndex;
    private ShapeSelectListener listener;

    public ShapeAdapter(PixelShape selectShape, ShapeSelectListener listener) {
        shapes.add(new PixelShape("selector_square", "ic_square_1", "1"));
        shapes.add(new PixelShape("selector_round", "ic_round", "2"));
        shapes.add(new PixelShape("selector_heart", "ic_heart","3"));
        shapes.add(new PixelShape("selector_hexagram", "ic_hexagram","4"));
        shapes.add(new PixelShape("selector_hollow_circle", "ic_hollow_circle","5"));
        shapes.add(new PixelShape("selector_pentagon","ic_pentagon","6" ));
        shapes.add(new PixelShape("selector_pentagramn", "ic_pentagram","7"));
        shapes.add(new PixelShape("selector_round_prism","ic_round_prism","8" ));
        shapes.add(new PixelShape("selector_round_fork", "ic_round_fork","9"));
        shapes.add(new PixelShape("selector_fish_scales", "ic_fish_scales","10"));
        shapes.add(new PixelBlackShape("selector_rounded_rectangle", "ic_rounded_rectangle","11"));
        shapes.add(new PixelShape("selector_cross", "ic_cross","12"));
        shapes.add(new PixelShape("selector_cross_star",  "ic_cross_star","13"));
        shapes.add(new PixelShape("selector_star", "ic_star","14"));


        this.listener = listener;
        // indexOf relies on PixelShape equality. A shape not in the list gives -1 and falls back
        // to the first entry, as null does.
        if (null != selectShape) {
            selectedIndex = shapes.indexOf(selectShape);
            if (selectedIndex < 0 || selectedIndex >= shapes.size()) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = 0;
        }
    }

    /**
     * Only the index changes and no rows are redrawn, so the caller must notify the adapter
     * afterwards, as ShareBottomView.setShape does.
     */
    public void selectShape(PixelShape shape) {
        if (null == shape) {
            selectedIndex = 0;
        } else {
            selectedIndex = shapes.indexOf(shape);
            if (selectedIndex < 0 || selectedIndex >= shapes.size()) {
                selectedIndex = 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_shape, parent, false);
        return new ShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PixelShape shape = shapes.get(position);
        ShapeViewHolder vh = ((ShapeViewHolder)holder);
        // Setting the tag on every bind keeps the position current when a recycled row shows
        // another shape; onClick reads it back as an Integer.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);
        vh.checkBox.setBackgroundResource(shape.getPreviewResId());
        boolean select = selectedIndex == position;
        vh.checkBox.setChecked(select);
        // Both the checkbox state and the frame background follow selectedIndex, so a change shows
        // only after a rebind.
        vh.frame.setBackgroundResource(select ?
                R.drawable.shape_effect_item_select : R.drawable.shape_effect_item_normal);

    }

    @Override
    public void onClick(View v) {
        int newIndex = (int) v.getTag();
        // Tapping the already selected row does nothing and skips the listener. Otherwise every
        // row is rebound, which clears the old highlight and draws the new one, and then the
        // listener receives the new shape.
        if (selectedIndex != newIndex) {
            selectedIndex = newIndex;
            notifyDataSetChanged();
            if (null != listener) {
                listener.onShapeSelected(shapes.get(selectedIndex));
            }
        }
    }

    public static boolean isSquareShape(PixelShape shape) {
        if (shape == null) {
            return false;
        }
        // A null shape is never square; otherwise only an analyzeTag of "1" counts.
        return shape.analyzeTag.equals("1");
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    /**
     * Stays in range because every path that sets selectedIndex either falls back to 0 or takes a
     * bound row's position.
     */
    public PixelShape getSelectedShape() {
        return shapes.get(selectedIndex);
    }

    private static class ShapeViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frame;
        private CheckBox checkBox;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frame);
            // The CheckBox comes from R.id.image; its background is set to the shape preview on
            // each bind.
            checkBox = itemView.findViewById(R.id.image);
        }
    }

    public interface ShapeSelectListener {
        void onShapeSelected(PixelShape shape);

    }
}
