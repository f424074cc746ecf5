/*
 * Shows a horizontal strip of unfinished color regions and tracks which one is selected.
 * setRegions keeps only regions whose filled count differs from their total, selects the first one
 * and posts it on the EventBus as a ModelHolder; item taps and selectRegion change the selection
 * the same way. finishRegion highlights a finished region and picks the next unfinished one. It
 * removes the finished region on App.mainHandler after 1210 ms, and when the whole image is being
 * filled it selects the next region 500 ms after that. The visible list and the selection are
 * shared by all these paths.
 */
package app.coloring.palette;

import org.greenrobot.eventbus.EventBus;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.anal.ColoringPageAnalyze;
import com.obritor.pixel.three.palette.EditColorTextView2;

import app.holder.ModelHolder;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;


public class ColorPaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds only regions that were incomplete when setRegions ran, in input order. getRegions
     * returns this same list, so callers that edit it change what the adapter shows.
     */
    protected List<ColorRegion> visibleRegions = new ArrayList<>();
    /**
     * Compared with equals, so any region with the same regionId counts as selected; null after
     * clearSelection until something selects again.
     */
    private ColorRegion currentRegion;

    public void clearSelection() {
        currentRegion = null;
        notifyDataSetChanged();
    }

    /**
     * Returns null when the region isn't listed; indexOf matches by regionId. Example: with five
     * items, finishing index 2 first scans 3 to 4; if both are full it scans 1 down to 0, so the
     * nearest earlier unfinished region wins. The finished item itself is never picked because
     * neither scan covers its index.
     */
    public ColorRegion finishRegion(final ColorRegion region, boolean isFillWholeImg) {
        int remove = visibleRegions.indexOf(region);
        if (remove < 0) {
            return null;
        }
        ColorRegion next = null;

        ColorRegion colorRegion = visibleRegions.get(remove);
        // A highlighted item stays on screen but is no longer picked directly by selectRegion.
        colorRegion.isHighlighted = true;
        notifyItemChanged(remove);

        int nextIndex = findUnfinishedIndex(remove + 1, visibleRegions.size(), visibleRegions, false);
        if (nextIndex < 0) {
            nextIndex = findUnfinishedIndex(0, remove, visibleRegions, true);
        }
        if (nextIndex >= 0) {
            next = visibleRegions.get(nextIndex);
        }
        final ColorRegion currentNext = next;
        // The delayed callback looks the region up again, so it does nothing if the list changed
        // and the region is gone by then.
        App.mainHandler.postDelayed(() -> removeRegionAfterDelay(region, currentNext, isFillWholeImg), 1210);

        if (next != null && isFillWholeImg) {
            EventBus.getDefault().post(new ModelHolder(next));
        }


        return next;
    }

    /**
     * Scans indexes start up to size minus one, or the same range in reverse when backward, and
     * returns the first whose filledCount differs from totalCount. An empty range, such as 0 to 0,
     * returns -1.
     */
    private int findUnfinishedIndex(int start, int size, List<ColorRegion> regions, boolean backward) {
        if (backward) {
            for (int i = size - 1; i >= start; i--) {
                ColorRegion region = regions.get(i);
                if (region.filledCount == region.totalCount) {
                    continue;
                }
                return i;
            }
        } else {
            for (int i = start; i < size; i++) {
                ColorRegion region = regions.get(i);
                if (region.filledCount == region.totalCount) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * If the region is already gone it returns early, so the follow-up selection of next is
     * skipped as well.
     */
    private void removeRegionAfterDelay(ColorRegion remove, final ColorRegion next, boolean isFillWholeImg) {
        int index = visibleRegions.indexOf(remove);
        if (index < 0) {
            return;
        }
        visibleRegions.remove(index);
        notifyItemRemoved(index);

        App.mainHandler.postDelayed(() -> {
            setCurrentRegion(next, isFillWholeImg);
        }, 500);

    }

    /**
     * Only a non-null next region becomes current, and only when the whole image is being filled.
     */
    private void setCurrentRegion(ColorRegion next, boolean isFillWholeImg) {
        if (next == null) {
            return;
        }

        if (isFillWholeImg) {
            notifyDataSetChanged();
            currentRegion = next;
        }
    }

    /**
     * First tries the same instance (checked with ==, not equals) if it isn't highlighted.
     * Otherwise it takes the first listed region with a larger regionId, then falls back to the
     * first item. Example: ids 4, 7, 9 with 7 highlighted gives 9. Unlike a tap, this posts no
     * event.
     */
    public ColorRegion selectRegion(ColorRegion region) {
        if (visibleRegions == null || visibleRegions.isEmpty() || region == null) {
            return null;
        }
        for (ColorRegion visibleRegion : visibleRegions) {
            if (visibleRegion == region && !visibleRegion.isHighlighted) {
                currentRegion = region;
                notifyDataSetChanged();
                return region;
            }
        }
        int id = region.regionId;
        for (ColorRegion visibleRegion : visibleRegions) {
            if (visibleRegion.regionId > id) {
                currentRegion = visibleRegion;
                notifyDataSetChanged();
                return visibleRegion;
            }
        }
        currentRegion = visibleRegions.get(0);
        notifyDataSetChanged();
        return currentRegion;

    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the single view type 9999, the type whose recycled-pool size the
        // controller raises.
        return 9999;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_large_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder itemH = (ColorViewHolder) holder;
        ColorRegion region = visibleRegions.get(position);
        // The tag lets the click listener find which region a reused view currently shows.
        holder.itemView.setTag(region);
        itemH.colorTextView.bind(visibleRegions.get(position), region.equals(currentRegion));
    }


    public ColorRegion getCurrentRegion() {
        return currentRegion;
    }

    @Override
    public int getItemCount() {
        return visibleRegions.size();
    }

    /**
     * Copies the input first, so clearing visibleRegions is harmless even if regions is the list
     * getRegions returned. Example: 10/10, 3/8 and 0/5 filled leave two items, and 3/8 becomes
     * current and is posted. If none remain, currentRegion keeps its old value.
     */
    private void updateRegions(List<ColorRegion> regions) {
        List<ColorRegion> updated = new ArrayList<>(regions);
        visibleRegions.clear();
        for (ColorRegion region : updated) {
            region.isComplete = region.filledCount == region.totalCount;
            if (region.isComplete) {
                continue;
            }
            visibleRegions.add(region);
        }

        ColorRegion clickRegion;
        if (visibleRegions.size() > 0) {
            currentRegion = visibleRegions.get(0);
            clickRegion = currentRegion;
            EventBus.getDefault().post(new ModelHolder(clickRegion));

        }

        notifyDataSetChanged();
    }

    public void setRegions(List<ColorRegion> regions) {
        updateRegions(regions);
    }

    public List<ColorRegion> getRegions() {
        return visibleRegions;
    }

    protected class ColorViewHolder extends RecyclerView.ViewHolder {
        private EditColorTextView2 colorTextView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorTextView = (EditColorTextView2) itemView.findViewById(R.id.colorTV);
            // A tap on the already selected region only reassigns it; a tap on another one logs
            // the click, redraws the list and posts it.
            itemView.setOnClickListener((View v) -> {
                ColorRegion clickRegion = (ColorRegion) v.getTag();
                if (!clickRegion.equals(currentRegion)) {
                    ColoringPageAnalyze.clickColor();
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new ModelHolder(clickRegion));
                }
                currentRegion = clickRegion;
            });
        }
    }
}
