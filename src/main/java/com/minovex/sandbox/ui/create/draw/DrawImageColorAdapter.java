/*
 * Supplies the horizontal palette of drawable colors for the draw screen. setPixelImages copies
 * the image's effect colors into the list, and each row shows one color, highlighted when its
 * position equals currentIndex. A tap posts an EditColorChangedEvent on the default EventBus.
 * clearSelection and restoreSelection park and bring back the highlighted index around eraser use,
 * and indexOfTipNumber maps a color's tip number back to its list position.
 */
package com.minovex.sandbox.ui.create.draw;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.common.event.EditColorChangedEvent;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.create.draw.widget.DrawColorTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DrawImageColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PixelImage pixelImage;
    private PixelImage editImage;

    protected List<PixelColor> colors = new ArrayList<>();

    private boolean eraserEnabled;

    private int currentIndex;
    private int selectedIndex;

    public DrawImageColorAdapter() {

    }

    public void setPixelImages(PixelImage pixelImage, PixelImage editImage) {
        this.pixelImage = pixelImage;
        this.editImage = editImage;

        pixelImage.loadAreaSet();

        colors.clear();
        colors.addAll(pixelImage.getEffectColors());

        // the background color is the last effect color and is not offered for drawing
        if (pixelImage.hasBackgroundColor()) {
            colors.remove(pixelImage.getEffectColors().size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses this one view type, and the fragment sizes the recycled-view pool for the
        // same value 9999.
        return 9999;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PixelColorHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draw_color, parent,
                    false));
    }

    /**
     * Saves the highlight into selectedIndex and sets currentIndex to -1 so no row matches it;
     * calling it twice in a row overwrites selectedIndex with -1.
     */
    public void clearSelection() {
        selectedIndex = currentIndex;
        currentIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns true only when a cleared selection was brought back; for example, clearing at index
     * 3 and then restoring highlights 3 again.
     */
    public boolean restoreSelection() {
        if (currentIndex < 0) {
            currentIndex = selectedIndex;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PixelColorHolder pixelHolder = (PixelColorHolder) holder;
        // The tag carries the position so the click handler can find which color was tapped.
        pixelHolder.itemView.setTag(position);
        pixelHolder.colorTextView.setPixelColor(colors.get(position), position == currentIndex);
    }

    protected class PixelColorHolder extends RecyclerView.ViewHolder {

        private DrawColorTextView colorTextView;

        public PixelColorHolder(View itemView) {
            super(itemView);

            colorTextView = itemView.findViewById(R.id.colorTV);
            itemView.setOnClickListener(PixelColorHolder.this::onColorClicked);
        }

        private void onColorClicked(View v) {
            int index = (int) v.getTag();

            PixelColor color = colors.get(index);

            // Re-tapping the current color posts nothing. The rebind runs on the next layout pass,
            // by which time currentIndex already holds the new index.
            if (index != currentIndex) {
                notifyDataSetChanged();
                EventBus.getDefault().post(new EditColorChangedEvent(color));
            }
            currentIndex = index;
        }
    }

    /**
     * Linear search over the shown colors; returns -1 when no color has that tip number.
     */
    public int indexOfTipNumber(int tipNumber) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).getTipNumber() == tipNumber) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEraserEnabled() {
        return eraserEnabled;
    }
}
