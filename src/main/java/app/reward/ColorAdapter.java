/*
 * Shows the image's palette of PixelColor entries in a RecyclerView, keeps one of them selected,
 * and announces selection changes over EventBus. setImages must run before anything that reads
 * pixelImage: it loads the image's area set and fills the list with colors not yet fully filled,
 * and reloadColors rebuilds the list later. When a color is finished, removeAndSelectNext flags
 * it, picks the next unfilled color and schedules removeColor on the main handler 1210 ms later.
 * removeColor then schedules onDelayedSelect 500 ms after that, which moves the selection or
 * reloads the whole list. clearSelection and restoreSelection park the selection in
 * lastSelectedColor and bring it back.
 */
package app.reward;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ColorSelectedEvent;
import app.model.ChangeColorRequestEvent;
import app.core.PurchaseManager2;
import app.model.PixelColorHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.widget.EditColorTextView;
import com.minovex.sandbox.utils.anal.ColoringPageAnalyze;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import org.greenrobot.eventbus.EventBus;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean autoSelect;

    /**
     * Each click reads the PixelColor that onBindViewHolder put in the item's tag. Only a
     * different color triggers the redraw, the events and the analytics call, but selectedColor is
     * assigned in every case. The rebind that notifyDataSetChanged requests runs after this
     * handler returns, so items bind with the new selectedColor.
     */
    protected class ColorViewHolder extends RecyclerView.ViewHolder {
        private EditColorTextView colorText;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorText = itemView.findViewById(R.id.colorTV);

            itemView.setOnClickListener(v -> {
                PixelColor color = (PixelColor) v.getTag();
                if(!color.equals(selectedColor)) {
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new PixelColorHolder(color));
                    EventBus.getDefault().post(new ColorSelectedEvent());
                    // Non-VIP color changes may show the switch-color interstitial.
                    if (!PurchaseManager2.getInstance().isVip()) {
                        EventBus.getDefault().post(new ChangeColorRequestEvent());
                    }
                    //clickColor
                    ColoringPageAnalyze.clickColor();
                }
                selectedColor = color;
            });
        }
    }

    private PixelColor selectedColor;
    protected List<PixelColor> colors = new ArrayList<>();
    private PixelImage pixelImage;
    private PixelImage pixelImageTips;

    private PixelColor lastSelectedColor;


    /**
     * Scans the half-open range [fromIndex, toIndex), forward or from the end when reverse is
     * true, and returns the first index whose tip number pixelImage does not report as fully
     * filled, or -1.
     */
    private int findUnfilled(int fromIndex, int toIndex, List<PixelColor> colors, boolean reverse) {
        if (reverse) {
            for (int i = toIndex - 1; i >= fromIndex; i--) {
                PixelColor color = colors.get(i);
                if (!pixelImage.isFullFillByNumber(color.getTipNumber())) {
                    return i;
                }
            }
        } else {
            for (int i = fromIndex; i < toIndex; i++) {
                PixelColor color = colors.get(i);
                if (!pixelImage.isFullFillByNumber(color.getTipNumber())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Runs 500 ms after the row is removed. With a next color and needSelect, that color becomes
     * selected. With no next color, the list is reloaded including finished colors whether or not
     * needSelect is set, because findUnfilled found no unfilled color left.
     */
    private void onDelayedSelect(boolean needSelect, PixelColor nextColor) {
        if (needSelect) {
            if (nextColor != null) {
                notifyDataSetChanged();
                selectedColor = nextColor;
            } else {
                // no next color
                reloadColors(true);
            }
        } else {
            if (nextColor == null) {
                // no next color
                reloadColors(true);
            }
        }
    }

    private void removeColor(PixelColor removeColor, boolean needSelect, PixelColor nextColor) {
        // The index is looked up again because the list may have changed during the 1210 ms delay.
        // A color that is already gone is ignored and nothing is scheduled.
        int removeIndex = colors.indexOf(removeColor);
        if (removeIndex < 0) {
            return;
        }
        colors.remove(removeIndex);
        notifyItemRemoved(removeIndex);
        App.mainHandler.postDelayed(() -> onDelayedSelect(needSelect, nextColor), 500);
    }

    /**
     * The previous selection is kept so restoreSelection can bring it back, even when it is null.
     */
    public void clearSelection() {
        lastSelectedColor = selectedColor;
        selectedColor = null;
        notifyDataSetChanged();
    }

    /**
     * Linear search by tip number that returns the first matching position, or -1.
     */
    public int indexOfTip(int i) {
        for (int j = 0; j < colors.size(); j++) {
            if (colors.get(j).getTipNumber() == i) {
                return j;
            }
        }
        return -1;
    }

    public void reloadColors(boolean includeFinished) {
        List<PixelColor> allColors = new ArrayList<>();
        // Works on a copy. When the image has a background color, the last effect color is dropped
        // from the copy.
        allColors.addAll(pixelImage.getEffectColors());
        if (pixelImage.hasBackgroundColor()) {
            allColors.remove(pixelImage.getEffectColors().size() - 1);
        }

        colors.clear();
        for (PixelColor color : allColors) {
            // Each color's played flag is reset to match its filled state. With includeFinished
            // false, filled colors are then skipped.
            color.setPlayedRightAnim(pixelImage.isFullFillByNumber(color.getTipNumber()));
            if (color.isPlayedRightAnim() && !includeFinished) {
                continue;
            }
            colors.add(color);
        }

        // The selection moves to the first entry. On an empty list the old selectedColor is kept.
        if (colors.size() > 0) {
            selectedColor = colors.get(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder curHolder = (ColorViewHolder) holder;
        PixelColor color = colors.get(position);
        curHolder.itemView.setTag(color);
        // Selection is decided by equals, so an equal PixelColor instance also draws as selected.
        curHolder.colorText.bind(colors.get(position), color.equals(selectedColor), pixelImage);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so the view type is a constant.
        return 9999;
    }

    private String source;

    public ColorAdapter(String source, boolean autoSelect) {
        super();
        this.source = source;
        this.autoSelect = autoSelect;
    }

    public PixelColor getSelectedColor() {
        return selectedColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_large, parent, false);
        return new ColorViewHolder(v);
    }

    public List<PixelColor> getColors() {
        return colors;
    }

    /**
     * Example: colors [A,B,C,D] and B is removed at index 1. C and D are scanned forward; if both
     * are filled, A is scanned backward. B stays in the list until removeColor runs, and
     * selectedColor only changes in onDelayedSelect. The PixelColorHolder event goes out at once,
     * and only when needSelect is set and a next color exists.
     */
    public PixelColor removeAndSelectNext(PixelColor removeColor, boolean needSelect) {
        int removeIndex = colors.indexOf(removeColor);
        if (removeIndex < 0) {
            return null;
        }

        PixelColor nextColor;
        // removed from the list after the delay below
        colors.get(removeIndex).isPendingRomove = true;
        ColorAdapter.this.notifyItemChanged(removeIndex);

        int next = findUnfilled(removeIndex + 1, colors.size(), colors, false);
        if (next < 0) {
            next = findUnfilled(0, removeIndex, colors, true);
        }
        if (next >= 0) {
            nextColor = colors.get(next);
        } else {
            nextColor = null;
        }

        App.mainHandler.postDelayed(() -> removeColor(removeColor, needSelect, nextColor), 1210);
        if (nextColor != null && needSelect) {
            EventBus.getDefault().post(new PixelColorHolder(nextColor));
        }
        return nextColor;
    }

    /**
     * Acts only while the selection is cleared and returns true then. It restores whatever
     * lastSelectedColor holds, which may be null.
     */
    public boolean restoreSelection() {
        if (selectedColor == null) {
            selectedColor = lastSelectedColor;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * prevSelectColor must not be null once the list is non-empty, since its tip number is read.
     * It first keeps the same instance if that instance is not pending removal.
     */
    public PixelColor selectNearest(PixelColor prevSelectColor) {
        if(colors == null || colors.isEmpty()) {
            return null;
        }

        for (PixelColor item : colors) {
            if (item == prevSelectColor && !item.isPendingRomove) {
                selectedColor = prevSelectColor;
                notifyDataSetChanged();
                return prevSelectColor;
            }
        }

        int prevTipNumber = prevSelectColor.getTipNumber();

        // 优先选择一样颜色，或者最近的颜色
        for (PixelColor item : colors) {
            // Example: with a previous tip of 5 and list tips [2,7,9], 7 is chosen. With [2,3] and
            // no larger tip, the backward scan picks 3. Only when every tip equals 5 does the
            // first entry win.
            if (item.getTipNumber() > prevTipNumber) {
                selectedColor = item;
                notifyDataSetChanged();
                return item;
            }
        }
        for (int i = colors.size() - 1; i >= 0; i--) {
            PixelColor item = colors.get(i);
            if (item.getTipNumber() < prevTipNumber) {
                selectedColor = item;
                notifyDataSetChanged();
                return item;
            }
        }

        selectedColor = colors.get(0);
        notifyDataSetChanged();
        return selectedColor;
    }

    /**
     * The area set is loaded before the first reload. Colors that are already finished are left
     * out of the initial list.
     */
    public void setImages(PixelImage pixelImage, PixelImage pixelImageTips) {
        this.pixelImage = pixelImage;
        this.pixelImageTips = pixelImageTips;
        pixelImage.loadAreaSet();
        reloadColors(false);
    }

    public boolean isLoading() {
        return loading;
    }

    private boolean loading;
}
