/*
 * Drives the colour palette strip of the edit screen: it turns the image's effect colours into
 * RecyclerView items, hides colours whose number is already fully filled, and tracks one selected
 * colour that each bound item draws. setImages must run first, because refreshColors and
 * findNextUnfilled read pixelImage. When a colour gets filled, onColorFilled picks the next
 * unfilled colour at once. Two handler posts then remove the filled item after 800 ms and settle
 * the selection 500 ms later. Taps are announced through EventBus, and so are auto-advances near
 * completion.
 */
package com.minovex.sandbox.ui.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.event.AdsRequestEvent;
import com.minovex.sandbox.common.event.ColorChangedEvent;
import com.minovex.sandbox.common.event.EditColorChangedEvent;
import com.minovex.sandbox.common.purchase.PurchaseManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.widget.EditColorTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditImageColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<PixelColor> visibleColors = new ArrayList<>();

    private PixelColor selectedColor;

    private PixelColor savedColor;
    private PixelImage pixelImage;
    private PixelImage sourceImage;
    private String source;
    private boolean hasPendingChange;
    private boolean showFilled;

    public EditImageColorAdapter(String source, boolean showFulfilled) {
        this.source = source;
        showFilled = showFulfilled;
    }

    /**
     * Loads the area set of pixelImage before the first rebuild, which queries fill state per
     * number and starts with completed colours hidden.
     */
    public void setImages(PixelImage pixelImage, PixelImage sourceImage) {
        this.pixelImage = pixelImage;
        this.sourceImage = sourceImage;
        this.pixelImage.loadAreaSet();
        refreshColors(false);
    }

    /**
     * Rebuilds visibleColors from scratch and resets the selection to its first entry. Each
     * colour's played-animation flag is set from the image's fill state and then read back, so a
     * colour stays only if its number is not fully filled or showFilled is true. Example: numbers
     * 1, 2, 3 with 2 complete and showFilled false give [1, 3] with 1 selected. If nothing is
     * left, selectedColor keeps its previous value.
     */
    public void refreshColors(boolean showFilled) {
        List<PixelColor> colors = new ArrayList<>();
        if (pixelImage.hasBackgroundColor()) {
            colors.addAll(pixelImage.getEffectColors());
            // 去掉最后的背景色
            colors.remove(pixelImage.getEffectColors().size() - 1);
        } else {
            colors.addAll(pixelImage.getEffectColors());
        }
        visibleColors.clear();
        for (PixelColor color : colors) {
            boolean finished = pixelImage.isFullFillByNumber(color.getTipNumber());
            color.setPlayedRightAnim(finished);
            if (!color.isPlayedRightAnim() || showFilled) {
                visibleColors.add(color);
            }
        }
        if (visibleColors.size() > 0) {
            selectedColor = visibleColors.get(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleColors.size();
    }

    public List<PixelColor> getColors() {
        return visibleColors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color, parent, false);
        return new PixelColorHolder(item);
    }

    public PixelColor getSelectedColor() {
        return selectedColor;
    }

    public void stashSelection() {
        savedColor = selectedColor;
        selectedColor = null;
        notifyDataSetChanged();
    }

    public void selectColorByNumber(int tipNumber) {
        for (PixelColor color : visibleColors) {
            if (color.getTipNumber() == tipNumber) {
                selectedColor = color;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public int indexOfTipNumber(int tipNumber) {
        for (int i = 0; i < visibleColors.size(); i++) {
            if (visibleColors.get(i).getTipNumber() == tipNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Brings back the stashed colour only while nothing is selected, returning true. If a colour
     * was picked after stashSelection, that pick wins and false is returned.
     */
    public boolean restoreSelection() {
        if (selectedColor == null) {
            selectedColor = savedColor;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PixelColorHolder holder1 = (PixelColorHolder) holder;
        PixelColor color = visibleColors.get(position);
        // The colour is stored as the view tag so the click handler reads back which colour the
        // tapped item shows, whatever its current position.
        holder1.itemView.setTag(color);
        holder1.colorTextView.bind(visibleColors.get(position), color.equals(selectedColor), pixelImage);
    }

    @Override
    public int getItemViewType(int position) {
        return 9999;
    }

    /**
     * Returns the colour to move to, or null when the filled one is not listed or no unfilled
     * colour is left. The search wraps: with [A, B, C, D] and C filled at index 2, index 3 is
     * tried first, then indices 0 and 1. The selection is not changed here; the caller gets the
     * next colour, and only near completion is it also posted as an event.
     */
    public PixelColor onColorFilled(PixelColor colorFilled, boolean isNearCompleted) {
        int removedIndex = visibleColors.indexOf(colorFilled);
        if (removedIndex < 0) {
            return null;
        } else {
            notifyItemChanged(removedIndex);
            // 从当前位置到后面都找下个未涂的颜色。
            PixelColor nextColor = null;
            // 从下一个颜色开始
            int i = findNextUnfilled(removedIndex + 1, visibleColors.size(), visibleColors);
            if (i < 0) {
                // 没有则从头开始
                i = findNextUnfilled(0, removedIndex, visibleColors);
            }
            if (i >= 0) {
                nextColor = visibleColors.get(i);
            }
            PixelColor finalNextColor = nextColor;
            // The filled item is only rebound now. removeColorDelayed takes it out 800 ms later,
            // and the selection is settled 500 ms after that.
            App.handler.postDelayed(() -> removeColorDelayed(colorFilled, isNearCompleted, finalNextColor), 800);
            // 找不到说明全部涂完了
            if (nextColor != null && isNearCompleted) {
                EventBus.getDefault().post(new EditColorChangedEvent(nextColor));
            }
            return nextColor;
        }
    }

    private void removeColorDelayed(PixelColor colorFilled, boolean isNearCompleted, PixelColor finalNextColor) {
        // 到了delay的时间了，再重新拿index
        int index = visibleColors.indexOf(colorFilled);
        if (index < 0) {
            return;
        }
        visibleColors.remove(index);
        notifyItemRemoved(index);
        App.handler.postDelayed(() -> selectAfterRemoval(isNearCompleted, finalNextColor), 500);
    }

    /**
     * With a next colour and not near completion, nothing happens here. Without a next colour, the
     * list is rebuilt with filled colours shown and its first entry selected. Near completion with
     * a next colour, that colour becomes selected.
     */
    private void selectAfterRemoval(boolean isNearCompleted, PixelColor nextColor) {
        if (!isNearCompleted) {
            if (nextColor == null) {
                //都显示的情况下，删除后找第一个颜色，有可能是刚满格的
                refreshColors(true);
            }
        } else {
            if (nextColor != null) {
                notifyDataSetChanged();
                selectedColor = nextColor;
            } else {
                //都显示的情况下，删除后找第一个颜色，有可能是刚满格的
                refreshColors(true);
            }
        }
    }

    /**
     * Scans the half-open range [startIndex, endIndex) using the image's fill state rather than
     * the colour's animation flag, and returns -1 at once for an empty range.
     */
    private int findNextUnfilled(int startIndex, int endIndex, List<PixelColor> userActiveColors) {
        for (int i = startIndex; i < endIndex; i++) {
            PixelColor next = userActiveColors.get(i);
            if (!pixelImage.isFullFillByNumber(next.getTipNumber())) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasPendingChange() {
        return hasPendingChange;
    }

    protected class PixelColorHolder extends RecyclerView.ViewHolder {

        private EditColorTextView colorTextView;

        public PixelColorHolder(View itemView) {
            super(itemView);
            colorTextView = (EditColorTextView) itemView.findViewById(R.id.colorTV);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        /**
         * Events are posted only when the tapped colour differs from the current selection, so
         * tapping the selected colour again posts nothing. The selection is assigned in both
         * cases.
         */
        private void onItemClick(View v) {
            PixelColor color = (PixelColor) v.getTag();
            // 当前颜色不是上次选择的颜色的情况
            if (!color.equals(selectedColor)) {
                notifyDataSetChanged();
                EventBus.getDefault().post(new EditColorChangedEvent(color));
                //上报颜色变更
                EventBus.getDefault().post(new ColorChangedEvent());

                // An ads request needs the test flag on and no purchase. Under restriction mode 1
                // it also needs at least one id in the locally stored full-fill list; otherwise it
                // is sent on each such colour change.
                if (BitColorABTestManager.getInstance().getBoolean("exp_change_color_show_ads_or_not", "group") && !PurchaseManager.getInstance().isPurchased()) {
                    if (ColoringRestrictionChecker.getRestrictionMode(App.context) == 1) {
                        if (LocalPixelDataManager.getInstance().getData() != null && LocalPixelDataManager.getInstance().getData().getFullFillIdList() != null
                                && LocalPixelDataManager.getInstance().getData().getFullFillIdList().size() != 0) {
                            EventBus.getDefault().post(new AdsRequestEvent());
                        }
                    } else {
                        EventBus.getDefault().post(new AdsRequestEvent());
                    }
                }
            }
            selectedColor = color;
        }
    }
}
