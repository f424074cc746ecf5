/*
 * Extends the shared pixel list adapter so that two fixed header tiles sit in front of the
 * imported pictures: one starts a photo import and the other opens a new drawing. setData lets the
 * superclass fill displayList and then inserts ViewTypeItem markers with types 9780 (import) and
 * 9680 (draw). onCreateViewHolder maps those types to ImportHolder and DrawHolder, and
 * onBindViewHolder squares the import tile and shows its remaining allowance. The tiles never call
 * the fragment directly: import posts a MakePhotoEvent on EventBus, and draw loads an image on a
 * background thread and opens the drawing screen from the main handler.
 */
package app.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus2.ListItem;
import app.core.PurchaseManager2;
import app.gallery.PixelListAdapter;
import com.minovex.sandbox.common.event.MakePhotoEvent;
import app.support.AppUtils;
import app.support.Dimens;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.widget.GoodsCountView;
import com.minovex.sandbox.utils.anal.CreateAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import pb.PixelImageProvider;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class CreateListAdapter extends PixelListAdapter {

    public CreateListAdapter() {
        super("create_list");
    }


    @Override
    public void setData(List<? extends ListItem> data) {
        super.setData(data);
        // header items: import (9780) first, then draw (9680)
        displayList.add(0, new ViewTypeItem(9680));
        displayList.add(0, new ViewTypeItem(9780));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        Context context = holder.itemView.getContext();
        // The draw tile and all picture items are bound by the superclass.
        if (type != 9780) {
            super.onBindViewHolder(holder, position);
        } else {
            ImportHolder h = (ImportHolder) holder;

            //保证是正方形
            ViewGroup.LayoutParams params = h.itemView.getLayoutParams();
            // The tablet uses the three-column width, matching the fragment's span count of 3
            // there.
            int w = ContextUtils.isTablet(context) ? AppUtils.getThreeColumnWidth() : AppUtils.getTwoColumnWidth();
            params.height = w;
            h.itemView.setLayoutParams(params);

            // Reads the same allowance preference with a fallback of 1, and hides the count for
            // VIP users. The fragment's notify calls trigger this rebind.
            h.countView.setData("key_import_count", 1);
            h.countView.setVisibility(PurchaseManager2.getInstance().isVip() ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 9680) {
            return new DrawHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pages_make_draw, parent, false));
        } else if (viewType == 9780) {
            return new ImportHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pages_make_image, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected boolean isGridMode() {
        return false;
    }

    private class ImportHolder extends RecyclerView.ViewHolder {
        private GoodsCountView countView;
        public ImportHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.goodsCountTV);
            itemView.setPadding(Dimens.spacing4Dp, Dimens.paddingDp8, Dimens.spacing4Dp, Dimens.paddingDp8);

            // The fragment's onMakePhotoClickedEvent handles this event and starts the permission
            // check.
            itemView.setOnClickListener(v -> EventBus.getDefault().post(new MakePhotoEvent()));
        }
    }

    private class DrawHolder extends RecyclerView.ViewHolder {

        public DrawHolder(View itemView) {
            super(itemView);
            itemView.setPadding(Dimens.spacing4Dp, Dimens.paddingDp8, Dimens.spacing4Dp, Dimens.paddingDp8);
            itemView.setOnClickListener(v -> openPixelImage(itemView, v));
        }

        /**
         * Each click starts a new thread to obtain the image off the main thread. The activity is
         * then started through the main handler, and the click is logged from the background
         * thread after that post.
         */
        private void openPixelImage(View itemView, View v) {
            new Thread() {
                @Override
                public void run() {
                    PixelImage image = PixelImageProvider.obtainPixelImage(App.application);
                    App.mainHandler.post(() -> openPixelImage(itemView, image));
                    CreateAnalytics.clickDraw();
                }

                private void openPixelImage(View itemView, PixelImage image) {
                    FullActivity.startDrawImage(ContextUtils.getActivityFromView(itemView), null, image);
                }
            }.start();
        }
    }
}
