/*
 * Shows a horizontal strip of palette colors taken from a PixelImage and tracks which one is
 * selected. setImages fills the list, onBindViewHolder marks the row at selectedIndex, and a row
 * click moves selectedIndex and posts a PixelColorHolder on the default EventBus for the drawing
 * screen. clearSelection and restoreSelection drop and bring back the selection for eraser mode,
 * with previousSelected as the saved slot.
 */
package app.draw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PixelColorHolder;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.create.draw.widget.DrawColorTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled only by setImages; its indexes are the adapter positions stored in view tags and
     * compared with selectedIndex.
     */
    protected List<PixelColor> colors = new ArrayList<>();

    private boolean enabled;

    private PixelImage pixelImage;
    private PixelImage nextImage;

    private int previousSelected;
    /**
     * -1 means nothing is selected. As an int field it starts at 0, so the first color is drawn as
     * selected before any click.
     */
    private int selectedIndex;

    public void clearSelection() {
        // Calling clearSelection twice in a row overwrites the saved slot with -1, so
        // restoreSelection then brings back no selection.
        previousSelected = selectedIndex;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Linear search returning the first color whose tip number matches, or -1 when none does.
     */
    public int indexOfTipNumber(int tipNumber) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).getTipNumber() == tipNumber) return i;
        }

        return -1;
    }

    /**
     * Restores only while nothing is selected and returns true; if a color was picked meanwhile,
     * that pick stays and false is returned.
     */
    public boolean restoreSelection() {
        if (selectedIndex < 0) {
            selectedIndex = previousSelected;
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    public void setImages(PixelImage pixelImage, PixelImage nextImage) {
        this.pixelImage = pixelImage;
        this.nextImage = nextImage;

        pixelImage.loadAreaSet();
        colors.clear();
        colors.addAll(pixelImage.getEffectColors());
        // Example: six effect colors plus a background color leave five rows, because the removed
        // index is the last one of the copy just added.
        if (pixelImage.hasBackgroundColor()) {
            // leave out the last entry, the background color
            colors.remove(pixelImage.getEffectColors().size() - 1);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder cvh = ((ColorViewHolder) holder);
        // The position goes into the tag because each holder's click listener is created once and
        // must read the row it is bound to now.
        cvh.itemView.setTag(position);
        cvh.colorView.setColorData(colors.get(position), position == selectedIndex);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    // all items share one view type
    @Override
    public int getItemViewType(int position) {
        // DrawFragment sizes the recycled-view pool for this same value, so the two must stay
        // equal.
        return 9999;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_draw_color, parent, false));
    }

    protected class ColorViewHolder extends RecyclerView.ViewHolder {

        private DrawColorTextView colorView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorTV);
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                PixelColor pixelColor = colors.get(position);
                // Clicking the already selected color posts nothing; after clearSelection sets -1,
                // any click posts.
                if (position != selectedIndex) {
                    // The rebind runs on the next layout pass, after selectedIndex is set below,
                    // so the clicked row is drawn as selected.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new PixelColorHolder(pixelColor));
                }
                selectedIndex = position;
            });
        }

    }

}
