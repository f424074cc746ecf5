/*
 * Binds a RecyclerView of pixel-art items, mixing PixelImage cells (view type 9980) with rows
 * built by the base load-more adapter, and opens an item on click or shows an action dialog on
 * long click. setItems fills allItems and unfinishedItems, and applyFinishedFilter chooses which
 * one displayedItems refers to. Binding picks one image source per cell: a saved finished file, a
 * local GIF, a colored list image, the riddle drawable, or a thumbnail run through
 * PixelColoringRenderer. Every Glide request goes through getRequestManager, which is bound to the
 * fragment when one has been set.
 */
package com.minovex.sandbox.common.widget.pixel;

import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import app.gallery.PixelColoringRenderer;
import com.minovex.imageevent.ImageEventTracker;
import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.base.analytics.Analytics;
import com.minovex.sandbox.util.common.BlurUtils;
import com.minovex.sandbox.utils.base.FragmentUtils;
import com.minovex.sandbox.common.ColoringRestrictionChecker;
import com.minovex.sandbox.common.download.GifDownloadManager;
import com.minovex.sandbox.common.event.PixelImageRemovedEvent;
import com.minovex.sandbox.common.purchase.PurchaseManager;
import com.minovex.sandbox.common.ui.BaseLoadMoreAdapter;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.DialogHelper;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.ImageActionDialog;
import app.settings.SettingFragment;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BasePixelAdapter extends BaseLoadMoreAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * allItems receives every entry passed to setItems, including Integer entries used as view
     * types; unfinishedItems receives only the PixelImages that were not fully filled at that
     * time.
     */
    protected List allItems = new ArrayList();
    protected List unfinishedItems = new ArrayList<>();
    /**
     * Refers to allItems or unfinishedItems, as chosen by applyFinishedFilter, rather than holding
     * a copy, so removing a row from it also removes it from that list.
     */
    protected List displayedItems;

    private String listType;
    /**
     * A Glide target whose callback does nothing, used when a thumbnail is requested without an
     * ImageView so the request and its transform still run.
     */
    private SimpleTarget<Drawable> placeholderListener;


    protected BitmapDrawable placeholderDrawable;
    private ColorMatrixColorFilter grayscaleFilter;
    private Fragment fragment;


    public BasePixelAdapter(String listType) {
        this.listType = listType;

        placeholderListener = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable o, Transition<? super Drawable> glideAnimation) {

            }
        };

        // inScaled false decodes the placeholder at its raw pixel size with no density scaling,
        // and setFilterBitmap(false) below keeps its pixels hard-edged when stretched.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        placeholderDrawable = new BitmapDrawable(App.instance.getResources(), BitmapFactory.decodeResource(App.instance.getResources(), R.drawable.ic_place_holder, options));
        placeholderDrawable.setFilterBitmap(false);


        // Saturation 0 maps every color to gray; playGif applies this filter when a GIF is shown
        // as locked.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(cm);

        // Because displayedItems keeps a reference to allItems or unfinishedItems, later setItems
        // calls fill the displayed list without calling this again.
        applyFinishedFilter(!SettingFragment.isHideCompletedEnabled());

    }

    @Override
    public int getItemCount() {
        // Returns 0 until a list is chosen; otherwise adds the rows the base adapter reports to
        // the data items.
        if (displayedItems == null) {
            return 0;
        }
        return displayedItems.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative type from super marks a data position. A PixelImage there maps to 9980, an
        // Integer supplies its own value as the view type, and any other entry keeps the negative
        // value.
        int viewType = super.getItemViewType(position);
        if (viewType < 0) {
            Object obj = displayedItems.get(position);
            if (obj instanceof PixelImage) {
                return 9980;
            } else if (obj instanceof Integer) {
                viewType = (int) obj;
            }
        }
        return viewType;
    }

    public void applyFinishedFilter(boolean shouldDisplayFinished) {
        // Filtering happens only for "square_list" when finished items are hidden. isFullFill is
        // checked again because items may have been finished since setItems ran. Example:
        // unfinishedItems [A, B] with B now finished becomes [A].
        if ("square_list".equals(listType) && !shouldDisplayFinished) {
            List newItems = new ArrayList();
            for (Object item : unfinishedItems) {
                if (item instanceof PixelImage && !((PixelImage) item).isFullFill()) {
                    newItems.add(item);
                }
            }
            // The filtered list replaces unfinishedItems itself, so items dropped here return only
            // after setItems runs again.
            unfinishedItems = newItems;
            displayedItems = newItems;
        } else {
            displayedItems = allItems;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 9980 gets an item_square_image cell; every other type is created by the base
        // adapter.
        if (viewType != 9980) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else {
            holder = new PixelImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_image, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same mapping as getItemViewType, so the cast to PixelImageHolder matches the
        // holder that onCreateViewHolder built for 9980.
        int viewType = getItemViewType(position);
        if (viewType != 9980) {
            super.onBindViewHolder(holder, position);
        } else {
            bindPixelImage((PixelImageHolder) holder, position);
        }

    }


    /**
     * Tags the row with its PixelImage and bind-time position, and the click handlers read both
     * back from the tags. Any earlier Glide request and drawable are cleared before loading,
     * because a recycled holder may still be showing or loading its previous item.
     */
    protected void bindPixelImage(PixelImageHolder holder, int position) {
        PixelImage pixelImage = (PixelImage) displayedItems.get(position);
        holder.pixelImageView.setPixelImage(pixelImage, isPreviewMode(), listType);
        holder.itemView.setTag(R.id.pixel_image, pixelImage);
        holder.itemView.setTag(R.id.position, position);
        ViewCompat.setTransitionName(holder.pixelImageView, pixelImage.getId());
        // A zero time lets the colored-image listener log its load-succeeded event once for this
        // binding.
        pixelImage.setLastSendShowEventTime(0);
        holder.itemView.setOnClickListener(this);
        File finishImgFile = pixelImage.getDisplayImageLocalStorageFile();
        File gifFile = pixelImage.getGIFImageLocalStorageFile();
        View.OnLongClickListener onLongClickListener;
        // Long click is enabled for every item on "all" and "in_progress" lists; on other lists it
        // is enabled only once a finished image file exists.
        if (("all".equals(listType) || "in_progress".equals(listType)) || finishImgFile.exists()) {
            onLongClickListener = this;
        } else {
            onLongClickListener = null;
        }
        holder.itemView.setOnLongClickListener(onLongClickListener);
        // Cancels any pending load into this view so a late result for the previous item cannot
        // land in it.
        getRequestManager().clear(holder.pixelImageView);
        holder.pixelImageView.setImageDrawable(null);
        holder.pixelImageView.setImageBitmap(null);


        // A saved finished image takes precedence; otherwise loadUnlockedImage chooses between the
        // riddle, GIF, colored and thumbnail paths.
        if (finishImgFile.exists()) {
            loadImageFile(pixelImage, holder, finishImgFile, gifFile);
        } else {
            loadUnlockedImage(pixelImage, holder, gifFile, position);
        }


    }

    /**
     * Plays the saved GIF only for a fully filled GIF item whose file exists; otherwise it loads
     * the finished file with disk and memory caching off, so Glide reads the file on every bind
     * instead of serving a cached copy.
     */
    private void loadImageFile(final PixelImage pixelImage,
                               PixelImageHolder holder,
                               File finishImgFile,
                               File gifFile) {
        if (pixelImage.isFullFill() && pixelImage.isGIF() && pixelImage.getGIFImageLocalStorageFile().exists()) {
            //load GIF

            playGif(gifFile, holder.pixelImageView, false);


        } else {

            getRequestManager().load(finishImgFile.getAbsolutePath())
                    .dontAnimate()
                    .placeholder(placeholderDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.pixelImageView);
        }
    }

    /**
     * The branches are checked in order: locked riddle, then existing GIF, then colored list
     * image, then thumbnail. This path runs only when no finished image file exists.
     */
    private void loadUnlockedImage(PixelImage pixelImage,
                                   PixelImageHolder holder,
                                   File gifFile,
                                   int position) {
        // A locked riddle is shown with the riddle drawable until it is unlocked or purchased. Its
        // thumbnail still loads without a view, which runs PixelColoringRenderer.
        if (pixelImage.isRiddle() && !pixelImage.isUnlock() && !PurchaseManager.getInstance().isPurchased()) {
            getRequestManager().load(Integer.valueOf(R.drawable.ic_riddle_image))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(holder.pixelImageView);

            loadThumbnail(pixelImage, null, position);

            // A riddle that is a GIF also starts downloading its animation to local storage if the
            // file is not there yet, passing the position along.
            if (pixelImage.isGIF() && !gifFile.exists()) {
                GifDownloadManager.getInstance().download(pixelImage.getAnimationUrl(), pixelImage.getGIFImageLocalStorageFile().getAbsolutePath(), position);
            }
        } else if (pixelImage.isGIF() && gifFile.exists()) {
            // isLock true draws the GIF through grayscaleFilter, since the item has no finished
            // image yet.
            playGif(gifFile, holder.pixelImageView, true);
        } else if (pixelImage.isColored() && pixelImage.getColoredListImageLocalStorageFile().exists()) {
            getRequestManager().load(pixelImage.getColoredListImageLocalStorageFile()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource,
                                 Object model,
                                 Target<Drawable> target,
                                 DataSource dataSource,
                                 boolean isFirstResource) {
                    // Logs the load-succeeded event once per binding, because bindPixelImage reset
                    // the time to 0 and the time is set here. Returning false from both callbacks
                    // lets Glide still place the result on the view.
                    if (pixelImage.getLastSendShowEventTime() == 0) {
                        pixelImage.setLastSendShowEventTime(System.currentTimeMillis());
                        Bundle data = new Bundle();
                        data.putString("color", "succeed");
                        Analytics.logEvent(Analytics.EVENT_COLOR_LOAD_SUCCEED, getListType(), pixelImage.getId(), data);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

            }).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(holder.pixelImageView);
        } else {

            loadThumbnail(pixelImage, holder.pixelImageView, position);
        }
    }

    /**
     * URLs starting with "http" are loaded as strings and anything else is parsed as a Uri; a null
     * URL loads nothing. With a null imageView the result goes to placeholderListener. Exceptions
     * are printed and swallowed, leaving the view as bindPixelImage cleared it.
     */
    private void loadThumbnail(final PixelImage pixelImage,
                               final ImageView imageView,
                               int position) {
        try {
            if (pixelImage.getThumbnailUrl() != null) {
                RequestBuilder<Drawable> thumbnail;
                if (pixelImage.getThumbnailUrl().startsWith("http")) {
                    thumbnail = getRequestManager().load(pixelImage.getThumbnailUrl());
                } else {
                    thumbnail = getRequestManager().load(Uri.parse(pixelImage.getThumbnailUrl()));
                }

                // DATA caching stores the fetched source on disk, so the PixelColoringRenderer
                // transform runs again on each load instead of its output being cached.
                thumbnail.diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new PixelColoringRenderer(App.instance, pixelImage, position));


                if (imageView != null) {
                    thumbnail.placeholder(placeholderDrawable);
                    // GIF and colored items also start downloading their animation or colored list
                    // image, which later binds find on disk through the earlier branches.
                    if (pixelImage.isGIF()) {
                        thumbnail.into(imageView);
                        GifDownloadManager.getInstance().download(pixelImage.getAnimationUrl(), pixelImage.getGIFImageLocalStorageFile().getAbsolutePath(), position);
                    } else if (pixelImage.isColored()) {
                        thumbnail.into(imageView);
                        GifDownloadManager.getInstance().download(pixelImage.getColoredList(), pixelImage.getColoredListImageLocalStorageFile().getAbsolutePath(), position);
                    } else if ("daily_list".equals(listType) && position == 0 && pixelImage.getDailyShowBox()) {
                        // The first item of "daily_list" with the show-box flag is shown blurred;
                        // the cast expects Glide to deliver a BitmapDrawable.
                        thumbnail.into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource,
                                          Transition<? super Drawable> glideAnimation) {
                                imageView.setImageBitmap(BlurUtils.blur(App.instance, ((BitmapDrawable) resource).getBitmap(), 5, 1));
                            }
                        });
                    } else {
                        thumbnail.into(imageView);
                    }
                } else {
                    thumbnail.into(placeholderListener);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the file with GifDrawable directly, outside Glide. isLock applies grayscaleFilter,
     * and bitmap filtering is off to keep pixel edges sharp. A decode failure is printed and
     * leaves the view empty.
     */
    private void playGif(File gifFile, ImageView imageView, boolean isLock) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifFile.getAbsolutePath());
            if (isLock) {
                gifDrawable.setColorFilter(grayscaleFilter);
            }
            gifDrawable.setFilterBitmap(false);
            gifDrawable.start();
            imageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only image holders drop their drawable, releasing the view's reference to a playing
     * GifDrawable or bitmap; holders of base-adapter types are left as they are.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof PixelImageHolder) {
            ((PixelImageHolder) holder).pixelImageView.setImageDrawable(null);
        }
    }

    public List getDisplayedItems() {
        return displayedItems;
    }

    /**
     * Refills both backing lists in place without notifying the adapter; callers must call
     * applyFinishedFilter or a notify method to redraw the rows.
     */
    public void setItems(List items) {
        allItems.clear();
        unfinishedItems.clear();
        allItems.addAll(items);
        for (Object item : items) {
            if (item instanceof PixelImage) {
                PixelImage image = (PixelImage) item;
                if (!image.isFullFill()) {
                    unfinishedItems.add(item);
                }
            }
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Glide.with(fragment) ties requests to that fragment's lifecycle; without a fragment they use
     * the application context.
     */
    public RequestManager getRequestManager() {
        if (fragment != null) {
            return Glide.with(fragment);
        } else {
            return Glide.with(App.instance);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The position is the one stored at bind time, which later removals can leave stale until
        // the row is bound again.
        PixelImage pixelImage = (PixelImage) v.getTag(R.id.pixel_image);
        int pos = (int) v.getTag(R.id.position);
        new ImageActionDialog().show(FragmentUtils.getActivity(v), pixelImage, (dialog, dialogView, which, text) -> {
            onDialogAction(v, pixelImage, pos, dialog, dialogView, which, text);
        });
        return true;
    }

    /**
     * which 0 behaves like a normal click. which 1 clears the filled state and the saved record,
     * then reopens the item with shouldClickOnFinished true. which 2 clears and removes the item:
     * the row leaves displayedItems except on "square_list" and "daily_list", and
     * PixelImageRemovedEvent is posted for every list except "create_list".
     */
    private void onDialogAction(View v,
                                PixelImage pixelImage,
                                int pos,
                                MaterialDialog dialog,
                                View dialogView,
                                int which,
                                CharSequence text) {
        switch (which) {
            case 0:
                onClick(v);
                break;
            case 1:
                pixelImage.setFullFill(false);
                if ("create_list".equals(listType)) {
                    LocalPixelDataManager.getInstance().removePixelImageFromCreateList(pixelImage);
                } else {
                    LocalPixelDataManager.getInstance().removePixelImageFromMeList(pixelImage);
                }
                notifyItemChanged(pos);
                openImage(v, true);
                break;
            case 2:
                pixelImage.setFullFill(false);
                ImageEventTracker.getInstance().remove(pixelImage.getIdForEvent());
                if (!"square_list".equals(listType) && !"daily_list".equals(listType)) {
                    // Removing a row shifts the positions of later rows, and notifyDataSetChanged
                    // rebinds them so their position tags are refreshed.
                    displayedItems.remove(pos);
                }
                notifyDataSetChanged();
                if ("create_list".equals(listType)) {
                    LocalPixelDataManager.getInstance().removePixelImageFromCreateList(pixelImage);
                } else {
                    LocalPixelDataManager.getInstance().removePixelImageFromMeList(pixelImage);
                    EventBus.getDefault().post(new PixelImageRemovedEvent(pixelImage));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        openImage(v, false);
    }

    /**
     * The click event is logged before any check, so a click on an item whose initial image is not
     * yet downloaded is counted but opens nothing.
     */
    private void openImage(View v, boolean shouldClickOnFinished) {
        PixelImage pixelImage = (PixelImage) v.getTag(R.id.pixel_image);


        PixelImageView imageView = v.findViewById(R.id.image);


        Bundle data = new Bundle();
        data.putString("isLoaded", String.valueOf(pixelImage.getInitImageLocalStorageFile().exists()));
        data.putString("is_finish", String.valueOf(pixelImage.isFullFill()));
        data.putString("riddle", String.valueOf(pixelImage.isRiddle()));
        data.putString("gif", String.valueOf(pixelImage.isGIF()));
        data.putString("free", String.valueOf(pixelImage.isFree()));
        data.putString("category", pixelImage.getCurCategoryId());
        if (pixelImage.isColored()) {
            data.putString("type", "color");
        }
        Analytics.logEvent(Analytics.EVENT_IMAGE_CLICK, listType, pixelImage.getId(), data);

        if (!pixelImage.getInitImageLocalStorageFile().exists()) {
            return;
        }
        // Items that are neither free nor unlocked show the lock dialog, whose callback opens
        // FullActivity in "video_unlock" mode; riddles skip the tracker event.
        if (!pixelImage.isFree() && !pixelImage.isUnlock()) {
            if (!pixelImage.isRiddle()) {
                ImageEventTracker.getInstance().track(pixelImage.getEventName(), "click", pixelImage.getIdForEvent());
            }

            new DialogHelper().show(FragmentUtils.getActivity(v),
                    pixelImage.isDaily() ? "daily" : "lock_pic",
                    pixelImage,
                    () -> openVideoUnlock(v, pixelImage));

        } else if (pixelImage.isFullFill()) {
            // Finished items open without the cell's view. Drawn items and all others pass the
            // PixelImageView whose transition name bindPixelImage set to the item id.
            FullActivity.start(FragmentUtils.getActivity(v), pixelImage, shouldClickOnFinished, listType);

        } else if (pixelImage.isDraw()) {
            FullActivity.start(FragmentUtils.getActivity(v), imageView, pixelImage);
        } else {
            FullActivity.start(FragmentUtils.getActivity(v), imageView, listType, shouldClickOnFinished, pixelImage);

        }
    }

    private static void openVideoUnlock(View v, PixelImage pixelImage) {
        FullActivity.start(FragmentUtils.getActivity(v), null, "video_unlock", false, pixelImage);
    }

    public String getListType() {
        return listType;
    }

    /**
     * Its value is passed to PixelImageView.setPixelImage for every cell; subclasses can override
     * it to return true.
     */
    protected boolean isPreviewMode() {
        return false;
    }

    /**
     * Holds the cell's PixelImageView and sizes it as soon as the holder is created.
     */
    public class PixelImageHolder extends RecyclerView.ViewHolder {

        public PixelImageView pixelImageView;

        public PixelImageHolder(View itemView) {
            super(itemView);

            pixelImageView = (PixelImageView) itemView.findViewById(R.id.image);

            sizeToScreen();

        }

        /**
         * Makes the image square, using ColoringRestrictionChecker.getCanvasSize() for both width
         * and height in place of the sizes from the layout.
         */
        public void sizeToScreen() {
            ViewGroup.LayoutParams layoutParams = pixelImageView.getLayoutParams();
            layoutParams.height = layoutParams.width = ColoringRestrictionChecker.getCanvasSize();
            pixelImageView.setLayoutParams(layoutParams);
        }
    }
}
