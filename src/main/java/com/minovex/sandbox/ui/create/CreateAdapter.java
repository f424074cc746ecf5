/*
 * Extends the pixel adapter for the create screen by putting two fixed action tiles in front of
 * the user's images: setItems inserts the import and draw markers at positions 0 and 1,
 * getItemViewType maps those Integer markers to view types, and onCreateViewHolder builds a holder
 * for each tile. The import tile posts a MakePhotoEvent for its host to handle, while the draw
 * tile creates a new drawing image off the main thread and opens it in FullActivity.
 */
package com.minovex.sandbox.ui.create;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.core.analytics.Analytics;
import com.minovex.sandbox.core.image.PixelImageConverter;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.event.MakePhotoEvent;
import com.minovex.sandbox.common.manager.PurchaseManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.pixel.BasePixelAdapter;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.widget.GoodsCountView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateAdapter extends BasePixelAdapter {

    /**
     * Also stored in displayedItems as an Integer marker, which getItemViewType reads back as the
     * view type.
     */
    public final int importViewType = 9780;
    public final int drawViewType = 9680;

    public CreateAdapter() {
        super("create_list");
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);

        // When the base adapter returns a negative type, an Integer entry supplies the type
        // itself.
        if (viewType < 0) {
            Object obj = displayedItems.get(position);
            if (obj instanceof Integer) {
                viewType = (int) obj;
            }
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == drawViewType) {
            View localView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pages_make_draw, parent, false);
            return new DrawHolder(localView);
        }
        if (viewType == importViewType) {
            View localView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pages_make_image, parent, false);
            return new ImportHolder(localView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        holder.itemView.getContext();
        int viewType = getItemViewType(position);

        if (viewType == importViewType) {
            ImportHolder import_holder = (ImportHolder) holder;

            ViewGroup.LayoutParams lp = import_holder.itemView.getLayoutParams();
            // The height comes from ColoringRestrictionChecker so the tile matches the height of
            // the image cells.
            lp.height = ColoringRestrictionChecker.getItemHeight();
            import_holder.itemView.setLayoutParams(lp);
            // Shows the remaining import count stored under "key_import_count", default 1, and
            // hides it for users who have purchased.
            import_holder.goodsCountView.setCountKey("key_import_count", 1);
            import_holder.goodsCountView.setVisibility(PurchaseManager.getInstance().isPurchased() ? View.GONE : View.VISIBLE);
        } else {
            super.onBindViewHolder(holder, position);
        }

    }

    @Override
    public void setItems(List items) {
        super.setItems(items);

        // Inserted in this order so import ends at position 0 and draw at 1; code that inserts
        // images at index 2 relies on these two leading entries.
        displayedItems.add(0, drawViewType);
        displayedItems.add(0, importViewType);
    }

    @Override
    protected boolean isPreviewMode() {
        return false;
    }

    private class ImportHolder extends RecyclerView.ViewHolder {

        private GoodsCountView goodsCountView;

        public ImportHolder(View itemView) {
            super(itemView);
            goodsCountView = itemView.findViewById(R.id.goodsCountTV);

            itemView.setOnClickListener(v -> onImportClicked(v));
        }

        private void onImportClicked(View v) {
            // The host fragment receives this event and goes on to the permission check and the
            // import screen.
            EventBus.getDefault().post(new MakePhotoEvent());
            
            Analytics.logEvent(Analytics.CATEGORY, Analytics.ACTION, "import_click");
        }
    }

    private class DrawHolder extends RecyclerView.ViewHolder {

        public DrawHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(v -> onDrawClicked(v));
        }

        private void onDrawClicked(View view) {
            // createDrawImage runs on a new thread, and its result is posted to App.handler so
            // FullActivity starts on the main thread.
            new Thread() {
                @Override
                public void run() {
                    PixelImage pi = PixelImageConverter.createDrawImage(App.context);
                    App.handler.post(()-> openFullActivity(view, pi));

                    Analytics.logEvent(Analytics.CATEGORY, Analytics.ACTION, "draw_click");
                }

                private void openFullActivity(View view, PixelImage pi) {
                    FullActivity.start(FragmentUtils.getActivity(view), null, pi);
                }
            }.start();
        }


    }
}
