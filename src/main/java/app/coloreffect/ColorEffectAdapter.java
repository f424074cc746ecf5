/*
 * Shows a single-column list of color effects, each with lock, new and selection overlays, and
 * reports taps on effect rows to a listener. setData fills the inherited displayList and appends
 * one trailing item. getItemViewType maps each entry to a view type, and onBindViewHolder draws
 * the row for that type, storing the type and the effect in view tags. The holder's click handler
 * reads those tags back, records the tapped effect and calls the listener, so a row must be bound
 * before a tap on it does anything. The host calls setSelectedEffect and refreshes the list to
 * move the stronger selected highlight.
 */
package app.coloreffect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.ListItem;
import app.gallery.PixelListAdapter;

import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.utils.base.BitmapUtils;

import java.util.List;

public class ColorEffectAdapter extends PixelListAdapter {
    /**
     * The effect the host has confirmed; rows with a matching effectId draw both select frames.
     */
    private ColorEffect selectedEffect;
    /**
     * The last tapped effect, set by the holder before the listener runs; matching rows draw only
     * the select frame unless they also match selectedEffect.
     */
    private ColorEffect clickedEffect;
    private OnEffectSelectedListener listener;

    public ColorEffectAdapter(ColorEffectAdapter.OnEffectSelectedListener listener) {
        super("create_list");
        this.listener = listener;
    }

    @Override
    public void setData(List<? extends ListItem> objects) {
        // Appends without clearing, so each call adds the objects again plus another trailing item
        // built with 9580, the value onBindViewHolder maps to the common image.
        displayList.addAll(objects);
        displayList.add(new ViewTypeItem(9580));
    }

    @Override
    public int getItemViewType(int i) {
        // A negative result from the parent means it gave no type. ColorEffect entries then get
        // 9480, Integer entries use their own value, and any other entry keeps the negative type.
        int type = super.getItemViewType(i);
        if (type < 0) {
            Object item = displayList.get(i);

            if (item instanceof ColorEffect) {
                type = 9480;
            } else if (item instanceof Integer) {
                type = (int) item;
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = this.getItemViewType(position);
        EffectViewHolder effectHolder = (EffectViewHolder) holder;
        // Holders are recycled, so every overlay is hidden first; otherwise a row would keep the
        // frames or icons of the item it showed before.
        effectHolder.selectFrame.setVisibility(View.GONE);
        effectHolder.selectedFrame.setVisibility(View.GONE);
        effectHolder.lockIcon.setVisibility(View.GONE);
        effectHolder.newIcon.setVisibility(View.GONE);
        // These tags carry the position and type to the click handler in EffectViewHolder, which
        // casts the type tag to an int.
        effectHolder.itemView.setTag(com.appsflyer.R.id.position, position);
        effectHolder.itemView.setTag(sandbox.pixel.number.coloring.book.page.art.free.R.id.item_type, type);
        switch (type) {
            case 9580:
                effectHolder.effectImage.setImageResource(sandbox.pixel.number.coloring.book.page.art.free.R.drawable.color_effect_common);
                break;
            case 9480: {
                ColorEffect colorEffect = (ColorEffect) displayList.get(position);
                effectHolder.itemView.setTag(sandbox.pixel.number.coloring.book.page.art.free.R.id.color_effect, colorEffect);
                // selectedEffect wins: a row matching both shows both frames, and a row matching
                // only clickedEffect shows just the select frame. Matching compares effectId, not
                // object identity.
                if (selectedEffect != null && selectedEffect.effectId.equals(colorEffect.effectId)) {
                    effectHolder.selectFrame.setVisibility(View.VISIBLE);
                    effectHolder.selectedFrame.setVisibility(View.VISIBLE);
                } else if (clickedEffect != null && clickedEffect.effectId.equals(colorEffect.effectId)) {
                    effectHolder.selectFrame.setVisibility(View.VISIBLE);
                }


                // Locked effects show their lock artwork, loaded from assets, plus the lock badge;
                // unlocked ones show the normal icon.
                if (!colorEffect.isUnLock) {
                    effectHolder.effectImage.setImageBitmap(BitmapUtils.loadAssetBitmap(colorEffect.getEffectLockIcon()));

                    effectHolder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    effectHolder.effectImage.setImageBitmap(BitmapUtils.loadAssetBitmap(colorEffect.getEffectIcon()));
                }

                //show New flag
                if (colorEffect.isShowNew) {
                    effectHolder.newIcon.setVisibility(View.VISIBLE);
                }

                break;
            }
            default:
                // Other types are bound by the parent, still on this EffectViewHolder and with the
                // overlays already hidden.
                super.onBindViewHolder(holder, position);
        }
    }

    public void setSelectedEffect(ColorEffect selectedEffect) {
        this.selectedEffect = selectedEffect;
    }

    @Override
    protected boolean isGridMode() {
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout, which is what lets onBindViewHolder always
        // cast to EffectViewHolder.
        return new EffectViewHolder(LayoutInflater.from(parent.getContext()).inflate(sandbox.pixel.number.coloring.book.page.art.free.R.layout.item_color_effect, parent, false));
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView effectImage;

        public ImageView lockIcon;

        public ImageView selectFrame;

        public ImageView selectedFrame;

        public ImageView newIcon;


        public EffectViewHolder(View view) {
            super(view);
            effectImage = view.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.img_effect);
            lockIcon = view.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.img_lock);
            newIcon = view.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.img_new);
            selectFrame = view.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.layout_select);
            selectedFrame = view.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.layout_selected);
            // Only rows bound as 9480 react to a tap; rows of other types are ignored.
            view.setOnClickListener(v -> {
                int type = (int) v.getTag(sandbox.pixel.number.coloring.book.page.art.free.R.id.item_type);
                if (type == 9480) {
                    selectEffect((ColorEffect) v.getTag(sandbox.pixel.number.coloring.book.page.art.free.R.id.color_effect));
                }
            });
        }

        /**
         * The tap is recorded before the listener runs, so when the listener refreshes the list
         * the new clickedEffect is already in place for binding.
         */
        public void selectEffect(ColorEffect effect) {
            clickedEffect = effect;
            if (listener != null)
                listener.onEffectSelected(effect);
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(ColorEffect effect);
    }


}
