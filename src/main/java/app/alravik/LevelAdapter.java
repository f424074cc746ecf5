/*
 * Builds one pack's level grid on top of the base pixel list adapter, adding a locked row type.
 * setPack gives the pack's level list to the base data and keeps the pack, so view types and binds
 * can look levels up by position. getItemViewType turns a negative base type for a locked level
 * into 9381. onCreateViewHolder and onBindViewHolder handle that type with LockedViewHolder and
 * pass every other type to the base adapter. A locked row shows the final locked cover at the last
 * position; any other locked row shows its level image drawn by PixelColoringRenderer, with the
 * count of artworks still to complete.
 */
package app.alravik;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.ListItem;
import app.gallery.PixelColoringRenderer;
import app.gallery.PixelListAdapter;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.pixel.PixelImage;



import java.io.File;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Grid of one pack's levels. It adds a locked card type; every other row is bound by the base list
 * adapter.
 */
public class LevelAdapter extends PixelListAdapter {

    /**
     * Every position lookup in this class reads pack.levelInfoList, which is the same list the
     * base adapter shows.
     */
    private PixelPack pack;

    /**
     * The source is passed unchanged to the base adapter; LevelFragment passes "lib_pack".
     */
    public LevelAdapter(String source) {
        super(source);
    }

    /**
     * The same list is kept as the pack and given to the base data, so adapter positions index
     * pack.levelInfoList directly. This must run before any bind, because the view type and bind
     * code read pack.
     */
    public void setPack(PixelPack pack) {
        this.pack = pack;
        super.setData(pack.levelInfoList);
    }

    @Override
    public int getItemViewType(int position) {
        // A non-negative base type is kept as is. Only a negative base type is checked for
        // locking, and an unlocked level keeps that negative type.
        int type = super.getItemViewType(position);
        if (type >= 0) {
            return type;
        } else {
            //没解锁: 9381 is the locked level view type
            final PixelLevelInfo levelInfo = pack.levelInfoList.get(position);
            if (!levelInfo.isLevelUnlocked) {
                return 9381;
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The level is read from pack directly, which lines up with the base data because setPack
        // gave both the same list.
        PixelLevelInfo data = pack.levelInfoList.get(position);

        // The type is recomputed through getItemViewType, so the branch below uses the same locked
        // test that chose the holder in onCreateViewHolder.
        int viewType = getItemViewType(position);

        // The last level shows the final locked cover and the "complete all" text instead of its
        // own thumbnail.
        boolean isLast = position == getItemCount() - 1;

        if (viewType == 9381) {
            // The cast holds because onCreateViewHolder creates a LockedViewHolder for type 9381.
            LockedViewHolder lockedViewHolder = (LockedViewHolder) holder;

            // Small images with no thumbnail shrink to 0.75 * 0.75 = 0.5625. Every other case
            // resets the scale to 1, since a recycled holder keeps its previous scale.
            if (!isLast && data.pixelImage.isShowSmall() && data.pixelImage.getThumbnail() == null) {
                lockedViewHolder.thumbnail.setScaleX(0.75f * 0.75f);
                lockedViewHolder.thumbnail.setScaleY(0.75f * 0.75f);
            } else {
                lockedViewHolder.thumbnail.setScaleX(1);
                lockedViewHolder.thumbnail.setScaleY(1);
            }

            if (isLast) {
                bindLockedCover(data, lockedViewHolder);
                lockedViewHolder.desc.setText(R.string.complete_all_artwork);
            } else {
                final File bottomDecorateFile = data.pixelImage.getGIFImageLocalStorageFile();
                loadThumbnail(data.pixelImage, lockedViewHolder.thumbnail, bottomDecorateFile, position);
                final TextView desc = lockedViewHolder.desc;
                // For example, requiredCount 10 and levelProgress 7 leaves 3, giving "complete 3
                // more". Any value of 1 or less, including zero or negative, uses the
                // single-artwork text.
                int left = data.requiredCount - data.levelProgress;
                if (left > 1) {
                    desc.setText(desc.getResources().getString(R.string.complete_n_more_artwork, String.valueOf(left)));
                } else {
                    desc.setText(R.string.complete_1_more_artwork);
                }
            }

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Shows the bundled final-locked drawable through the base adapter's image loader, whatever
     * the level's own image is.
     */
    private void bindLockedCover(PixelLevelInfo data, LockedViewHolder lockedViewHolder) {
        final RequestBuilder<Drawable> stringcb = getImageLoader()
                .load(R.drawable.img_pack_final_locked);
        stringcb.into(lockedViewHolder.thumbnail);
    }

    /**
     * setPack is the entry point, because it keeps pack and the base data on the same list.
     */
    @Override
    @Deprecated
    public void setData(List<? extends ListItem> data) {
        super.setData(data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Locked rows inflate their own layout; all other types come from the base adapter.
        if (viewType == 9381) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_level_locked, parent, false);
            return new LockedViewHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Loads the level image from its raw URL and draws it through PixelColoringRenderer with the
     * row position. Both the disk and memory caches are skipped, so every bind runs the transform
     * again. Any exception is printed, and the view keeps what it showed before.
     */
    private void loadThumbnail(PixelImage image, ImageView imageView, File bottomDecorateFile, int pos) {
        try {
            // A level with no raw URL leaves the image view as it was.
            if (image.getFixedRawUrl() == null) {
                return;
            }
            RequestBuilder<Drawable> stringcb;
            // The "http" prefix also matches https; anything else is parsed as a Uri.
            if (image.getFixedRawUrl().startsWith("http")) {
                stringcb = getImageLoader().load(image.getFixedRawUrl());
            } else {
                stringcb = getImageLoader().load(Uri.parse(image.getFixedRawUrl()));
            }
            stringcb.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new PixelColoringRenderer(App.application, image, pos, true));
            // placeholder is a base-class field, shown until the load completes.
            stringcb.placeholder(placeholder);
            stringcb.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the image and description views of item_level_locked, looked up once per inflated row
     * so each bind reuses them.
     */
    public static class LockedViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView desc;

        public LockedViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(com.appsflyer.R.id.image);
            desc = itemView.findViewById(R.id.tv_desc);
        }
    }

}
