/*
 * Binds a mixed list of pixel images, packs, level entries, themes and a bonus header into a
 * RecyclerView, and routes taps and long presses to the matching screen or dialog. Each row's
 * model object is stored as a view tag at bind time, and the click handlers read it back to decide
 * what to open. Image loading goes through Glide, local files and downloads, and the chosen path
 * depends on the item's state (3D, riddle, GIF, colored, thumbnail, finished). The static
 * firstShowSent flag is shared by every instance and is set once, when the first image of the
 * square list becomes visible. setData fills the backing lists, and updateDisplayList picks which
 * of them is shown.
 */
package app.gallery;

import org.greenrobot.eventbus.EventBus;
import app.settings.SettingFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ThemeDataHolder;
import app.model.PixelImageHolder;
import app.model.PixelImageTagHolder;
import app.model.SquareRefreshEvent;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.SceneActivity;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;
import com.minovex.sandbox.utils.anal.LibraryScreenAnalytics;
import com.minovex.sandbox.utils.anal.PackScreenAnalytics;
import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.obritor.pixel.three.Pixel3DActivity;



import app.ui.list.FooterAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.popup.ImageOptionsDialog;

import app.bonus2.BonusPlaceholderItem;
import app.bonus2.CategoryListFragment;
import app.bonus2.ListItem;
import app.bonus.FacebookDialog;
import app.core2.EventLogger;
import app.core2.LaunchTimer;
import app.daily.DailyManager;
import app.download.MediaDownloader;
import app.graphics.AssetPaths;
import app.pixel.recommend.PixelRecommendManager;
import app.reward2.BonusPropHelper;
import app.stats.StatsManager;
import app.support.AppUtils;
import app.theme.ThemeManager;
import app.theme.ThemeProgressPrefs;
import pl.droidsonroids.gif.GifDrawable;
import rewarddialog.UnlockDialog;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.drawable.Drawable;

public class PixelListAdapter extends FooterAdapter implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Read once from the A/B manager at construction; bindPackItem uses it to shrink some pack
     * covers.
     */
    public final boolean reducePictures;
    /**
     * Points at allItems or filteredItems, never at a copy, so edits to the chosen list show up
     * directly in the adapter.
     */
    protected List<? super ListItem> displayList;
    protected List<? super ListItem> allItems = new ArrayList<>();
    /**
     * Holds every non-image item plus each PixelImage that was not full-fill when setData ran.
     */
    protected List<? super ListItem> filteredItems = new ArrayList<>();
    /**
     * Decoded with density scaling off and bitmap filtering off, so the placeholder keeps hard
     * pixel edges instead of being blurred by scaling.
     */
    protected BitmapDrawable placeholder;
    public AdShowIdProvider adShowIdProvider;
    /**
     * Static, so it is shared across all adapter instances: once any square list reports its first
     * visible image, later loads no longer attach the first-show listener.
     */
    public static boolean firstShowSent = false;
    private final String listType;
    private String source;
    /**
     * A zero-saturation color matrix that showGif applies to unfinished GIFs so they draw in
     * grayscale.
     */
    private ColorMatrixColorFilter grayFilter;
    /**
     * Only read in onItemClicked, to log square-list clicks when it is a CategoryListFragment.
     */
    private Fragment fragment;

    public PixelListAdapter(String listType) {
        this.listType = listType;
        // inScaled false keeps the bitmap at its stored pixel size rather than scaling it to the
        // screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        placeholder = new BitmapDrawable(App.application.getResources(),
                BitmapFactory.decodeResource(App.application.getResources(), R.drawable.ic_place_holder, options));
        placeholder.setFilterBitmap(false);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
        // Runs after the field initializers, so allItems and filteredItems already exist; with the
        // hide-completed setting on, square lists start out on the filtered list.
        updateDisplayList(!SettingFragment.isHideCompletedEnabled());

        reducePictures = BitColorABTestManager.getInstance().pictureReduce();
    }

    /**
     * Loads the item's raw image through the pixel coloring transform, with the target chosen by
     * the item's state; with a null view, the request still runs but its result is discarded.
     * Exceptions are printed and swallowed, so one bad item does not break the bind.
     */
    private void loadImage(PixelImage item, ImageView imageView, int position, @Nullable String packId) {
        try {
            // A null raw URL means there is nothing to load, so the method returns before building
            // a request.
            if (item.getFixedRawUrl() == null) {
                return;
            }
            // Strings starting with "http" go to Glide as URLs; anything else is parsed as a Uri
            // (for example a local file or content path).
            RequestBuilder<Drawable> strategy = (item.getFixedRawUrl().startsWith("http"))
                    ? getImageLoader().load(item.getFixedRawUrl())
                    : getImageLoader().load(Uri.parse(item.getFixedRawUrl()));
            strategy
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new PixelColoringRenderer(App.application, item, position, false, packId));
            if (imageView != null) {
                // The high-priority request and the listener are only added before the first
                // square image is shown; after that, loads run normally.
                if (!firstShowSent) {
                    strategy.priority(Priority.HIGH);
                    strategy.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            markSquareShown();
                            return false;
                        }
                    });
                }
                // The GIF and colored branches show the static render now and also start a
                // download to the item's local file, keyed by position; later binds find that file
                // and take the GIF or colored path in loadItemImage.
                strategy.placeholder(placeholder);
                if (item.isGIF()) {
                    strategy.into(imageView);
                    MediaDownloader.getInstance().download(item.getAnimationUrl(), item.getGIFImageLocalStorageFile().getAbsolutePath(), position);
                } else if (item.isColored()) {
                    strategy.into(imageView);
                    MediaDownloader.getInstance().download(item.getColoredList(), item.getColoredListImageLocalStorageFile().getAbsolutePath(), position);
                } else if ("daily_list".equals(listType) && position == 0 && item.getDailyShowBox()) {
                    // Only the first cell of the daily list whose item has the show-box flag set
                    // is drawn blurred, by blurring the loaded bitmap before it is put in the
                    // view.
                    strategy.into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                      @Nullable Transition<? super Drawable> transition) {
                            Bitmap bitmap =
                                    BitmapUtils.blurBitmap(App.application,
                                            ((BitmapDrawable) resource).getBitmap(), 5, 1);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    strategy.into(imageView);
                }
            } else {
                // No view to fill, so the result lands in an empty target; the request still runs
                // through the transform.
                strategy.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                  @Nullable Transition<? super Drawable> transition) {
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a GIF file straight into the view, optionally in grayscale; it also counts as a first
     * visible image for the square list. A missing view or an unreadable file only prints the
     * exception.
     */
    private void showGif(File file, ImageView bgImage, boolean grey) {
        try {
            GifDrawable gifFromFile = new GifDrawable(file.getAbsolutePath());
            if (grey) {
                gifFromFile.setColorFilter(grayFilter);
            }
            // Filtering off keeps animated pixel art sharp when it is scaled up.
            gifFromFile.setFilterBitmap(false);
            gifFromFile.start();
            bgImage.setImageDrawable(gifFromFile);
            if (!firstShowSent) {
                markSquareShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor for an image, the 3D screen when is3d is set, and runs callback after the
     * launch. When useReward is false, the bonus dialog comes first and the screen opens from its
     * result with the chosen unlockBonus; when it is true, the screen opens at once with
     * unlockBonus true.
     */
    public static void openImage(final Activity activity,
                                 final PixelImage item,
                                 final boolean is3d,
                                 final View v,
                                 final boolean detail,
                                 final boolean useReward,
                                 final String listType,
                                 final String source,
                                 @Nullable Runnable callback) {
        // The activity is cast to AppCompatActivity here, so this path needs an AppCompat host.
        if (!useReward) {
            BonusPropHelper.showBonusDialog((AppCompatActivity) activity,
                    unlockBonus -> {
                        if (is3d) {
                            Pixel3DActivity.launch(activity, item, detail, listType, source, unlockBonus);
                        } else {
                            FullActivity.startEditImage(activity, v, listType, source, detail, unlockBonus,
                                    item);
                        }
                        if (callback != null) {
                            callback.run();
                        }
                    },
                    item);
        } else {
            // Launch and callback run synchronously in this branch, unlike the dialog branch where
            // both wait for the user's choice.
            if (is3d) {
                Pixel3DActivity.launch(activity, item, detail, listType, source, true);
            } else {
                FullActivity.startEditImage(activity, v, listType, source, detail, true, item);
            }
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Dispatches a tap by the type of the model stored in the view's tag. Images and level entries
     * either open directly or show a reward dialog when locked, packs open the pack screen, and
     * themes open the scene screen. use_reward is true only when the tap comes from the long-press
     * menu.
     */
    private void onItemClicked(View v, boolean use_reward) {
        Object obj = v.getTag(R.id.pixel_image);
        if (obj instanceof PixelImage) {
            PixelImage item = (PixelImage) obj;
            // The ad show id is stamped onto the item before any logging, so logAdShow and the
            // reward dialog below both use the current id.
            if (adShowIdProvider != null) {
                item.adShowId = adShowIdProvider.getAdShowId();
            }
            if (listType.equals("square_list")) {
                Fragment fragment = this.fragment;
                if (fragment instanceof CategoryListFragment) {
                    ((CategoryListFragment) fragment).logImageClick(item);
                }
            }
            final PixelImageView imageView = v.findViewById(R.id.image);
            // 3D items are handled in full here and return early, so the local init-file check
            // below applies only to 2D images.
            if (item.is3D()) {
                if (item.isFullFill()) {
                    onFullFillImage(item);
                    Pixel3DActivity.launch(ContextUtils.getActivityFromView(v), item, false, listType, this.source, false);
                } else {
                    StatsManager.getInstance().recordCostTime(item.getEventName(), "click", item.getIdForEvent());
                    if (item.isUnlock() || item.isFree()) {
                        updateLocalRecord(item);
                        startPixelActivity(ContextUtils.getActivityFromView(v), item, true, null, use_reward, false);
                    } else {
                        AdManager.logAdShow("clk_video_pic", item.adShowId, "rewardVideo", "reward", "pic");
                        UnlockDialog rewardDialog = new UnlockDialog();
                        Activity activity = ContextUtils.getActivityFromView(v);
                        String fromType = item.isDaily() ? "daily" : "lock_pic";
                        Runnable onRewardEarned = () -> {
                            openAfterReward(item, v, use_reward);
                        };
                        rewardDialog.showRewardDialog(activity, "pic", fromType, item, onRewardEarned, item.adShowId);
                        // For locked 3D items, the local record is written and PixelImageHolder is
                        // posted as soon as the dialog is shown, not when the reward is earned.
                        String packId = null;
                        if (item.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
                            packId = LocalPackDataManager.getInstance().getImgPackId(item.getId());
                            if (packId != null) {
                                LocalPackDataManager.getInstance().updatePack(item, packId);
                            }
                        }
                        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(item, packId);
                        EventBus.getDefault().post(new PixelImageHolder(item, packId));
                    }
                }
                return;
            }
            // A 2D image whose init file is not on disk yet cannot be opened, so the tap is
            // ignored.
            if (!item.getInitImageLocalStorageFile().exists()) {
                return;
            }

            // Locked 2D image: the ad show is logged, cost time is recorded for non-riddles, and
            // openAfterRewardDaily opens and saves the item once the reward is earned.
            if (!item.isFree() && !item.isUnlock()) {
                //ad-show
                AdManager.logAdShow("clk_video_pic", item.adShowId, "rewardVideo", "reward", "pic");
                if (!item.isRiddle()) {
                    StatsManager.getInstance().recordCostTime(item.getEventName(), "click", item.getIdForEvent());
                }
                UnlockDialog rewardDialog = new UnlockDialog();
                Activity activity = ContextUtils.getActivityFromView(v);
                String fromType = item.isDaily() ? "daily" : "lock_pic";
                Runnable onRewardEarned = () -> {
                    openAfterRewardDaily(item, v);
                };
                rewardDialog.showRewardDialog(activity, "pic", fromType, item, onRewardEarned, item.adShowId);
            } else {
                // Unlocked image: a finished one opens the share screen, a draw-type one opens the
                // drawing screen, and anything else loads recommendations and opens the editor.
                if (item.isFullFill()) {
                    onFullFillImage(item);
                    FullActivity.startShare(ContextUtils.getActivityFromView(v), item, use_reward, listType, R.anim.fade_in, false, null);
                } else if (item.isDraw()) {
                    onDrawImage(item);
                    FullActivity.startDrawImage(ContextUtils.getActivityFromView(v), imageView, item);
                } else {
                    updateLocalRecord(item);
                    startPixelActivity(ContextUtils.getActivityFromView(v), item, false, imageView, use_reward, false);
                }
            }
        } else if (obj instanceof PixelPack) {
            // Packs skip the lock check and open the pack screen directly.
            PixelPack pack = (PixelPack) obj;
            StatsManager.getInstance().recordCostTime("home_pack", "click", pack.id);
            FullActivity.startPack(ContextUtils.getActivityFromView(v), listType, source, pack);
        } else if (obj instanceof PixelLevelInfo) {
            // Level entries wrap a PixelImage and mostly follow the 2D image path; they add the
            // pack-screen analytics call and leave out the draw-type case.
            PixelImage item = ((PixelLevelInfo) obj).pixelImage;
            if (adShowIdProvider != null) {
                item.adShowId = adShowIdProvider.getAdShowId();
            }

            // As for images, a level whose init file is missing ignores the tap.
            if (!item.getInitImageLocalStorageFile().exists()) {
                return;
            }
            if (listType.equals("lib_pack")) {
                PackScreenAnalytics.logClickPic(source);
            }
            final PixelImageView imageView = v.findViewById(R.id.image);
            if (item.isFree() || item.isUnlock()) {
                boolean isFullFill = item.isFullFill();
                if (isFullFill) {
                    onFullFillImage(item);
                    FullActivity.startShare(ContextUtils.getActivityFromView(v), item, use_reward, listType, R.anim.fade_in, false, null);
                } else {
                    updateLocalRecord(item);
                    startPixelActivity(ContextUtils.getActivityFromView(v), item, false, null, use_reward, false);
                }
            } else {
                if (!item.isRiddle()) {
                    StatsManager.getInstance().recordCostTime(item.getEventName(), "click", item.getIdForEvent());
                }
                //ad-show
                AdManager.logAdShow("clk_video_pic", item.adShowId, "rewardVideo", "reward", "pic");
                UnlockDialog rewardDialog = new UnlockDialog();
                Activity activity = ContextUtils.getActivityFromView(v);
                String fromType = item.isDaily() ? "daily" : "lock_pic";
                Runnable onRewardEarned = () -> {
                    openAfterRewardLevel(item, v);
                };
                rewardDialog.showRewardDialog(activity, "pic", fromType, item, onRewardEarned, item.adShowId);

                // Only pack-type images look up their pack id; the record is saved with a null
                // pack id when none is found.
                String packId = null;
                if (item.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
                    packId = LocalPackDataManager.getInstance().getImgPackId(item.getId());
                    if (packId != null) {
                        LocalPackDataManager.getInstance().updatePack(item, packId);
                    }
                }
                LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(item, packId);
                EventBus.getDefault().post(new PixelImageHolder(item, packId));
            }
        } else if (obj instanceof ThemeJsonData) {
            ThemeJsonData data = (ThemeJsonData) obj;
            LibraryScreenAnalytics.logClickTheme(data.id);
            StatsManager.getInstance().recordCostTime("home_theme", "click", data.id);
            // The "lib_new" source is logged as "New", and any other source is passed on
            // unchanged.
            String sourceForLog = "lib_new".equals(source) ? "New" : source;
            SceneActivity.launch(ContextUtils.getActivityFromView(v), data, sourceForLog, false);

            // Cleared after the launch, so the theme loses its new mark once it has been opened.
            ThemeManager.getInstance().clearNewThemeMark(data);
        }
    }

    /**
     * Finishes the launch timer and posts SquareRefreshEvent, and does so only once per process
     * and only for the square list; calls from any other list type do nothing.
     */
    private void markSquareShown() {
        if (listType.equals("square_list") && !firstShowSent) {
            firstShowSent = true;
            LaunchTimer.onLaunchFinished();
            EventBus.getDefault().post(new SquareRefreshEvent());
        }
    }

    /**
     * Shows an image that already has a finished display file: riddles that are not finished get
     * the riddle art, finished GIFs with a local file play in color, and the rest load the display
     * file. Returns at once when there is no view.
     */
    private void loadCover(PixelImage item, ImageView imageView, File displayFile, File gifFile) {
        if (imageView == null) {
            return;
        }
        if (item.isRiddle() && !item.isFullFill()) {
            if (imageView instanceof PixelImageView) {
                ((PixelImageView) imageView).setDrawTopCornerFlag(false);
            }
            getImageLoader().load(R.drawable.img_riddle_new)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(imageView);
        } else if (item.isFullFill() && item.isGIF() && item.getGIFImageLocalStorageFile().exists()) {
            showGif(gifFile, imageView, false);
        } else {
            // Disk and memory caches are both skipped, so every bind reads the file again and a
            // repainted image at the same path shows its new content.
            RequestBuilder<Drawable> requestBuilder = getImageLoader()
                    .load(displayFile.getAbsolutePath())
                    .dontAnimate()
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);

            // Same first-show hook as in loadImage; it is only attached while the flag is still
            // false.
            if (!firstShowSent) {
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                        markSquareShown();
                        return false;
                    }
                });
            }

            requestBuilder.into(imageView);
        }
    }

    /**
     * Picks how to show an item that has no finished display file, checking in order: 3D,
     * unfinished riddle, local GIF, local colored image, thumbnail, then a plain render. packId is
     * only passed on to loadImage's transform. A null imageView skips every direct load, but the
     * background loadImage and downloads still run.
     */
    private void loadItemImage(PixelImage item, ImageView imageView, File gifFile, int position,
                               @Nullable String packId) {
        if (item.is3D()) {
            if (imageView != null) {
                if (imageView instanceof PixelImageView) {
                    // The corner flag is off in the "all" and "in_progress" lists and on in every
                    // other list.
                    if ("all".equals(listType) || "in_progress".equals(listType)) {
                        ((PixelImageView) imageView).setDrawTopCornerFlag(false);
                    } else {
                        ((PixelImageView) imageView).setDrawTopCornerFlag(true);
                    }
                }
                // Local 3D items use a drawable bundled with the app, looked up by item id; ids
                // missing from the map fall back to the generic placeholder.
                if (item.getPaintType() == PixelImage.PAINT_TYPE_3D_LOCAL) {
                    Integer resId = AssetPaths.drawableIdsByAsset.get(item.getId());
                    if (resId != null) {
                        getImageLoader().load(resId).into(imageView);
                    } else {
                        getImageLoader().load(R.drawable.image_placeholder).into(imageView);
                    }
                } else {
                    // Remote 3D items use the thumbnail file when it is on disk; otherwise the
                    // test-pool list uses its own thumbnail URL and other lists use the normal
                    // one.
                    File thumbnailLocalStorageFile = item.getThumbnailLocalStorageFile();
                    if (thumbnailLocalStorageFile.exists()) {
                        getImageLoader().load(thumbnailLocalStorageFile)
                                .into(imageView);
                    } else if (listType.equals("test_pool")) {
                        getImageLoader().load(item.getFixedThumbnailUrl4TestPool()).into(imageView);
                    } else {
                        getImageLoader().load(item.getFixedThumbnailUrl()).into(imageView);
                    }
                }
                item.setLoadedInitImage(true);
                // Only positions 0 to 5 record a show time, so a cell bound at position 6 or later
                // logs nothing.
                if (position < 6) {
                    StatsManager.getInstance().recordCostTime("home_op_pic", "show", item.getIdForEvent());
                }
            }
        } else if (item.isRiddle() && !item.isFullFill()) {
            // Unfinished riddles always show the riddle art; the real image is still rendered in
            // the background and its GIF downloaded if missing, so both are ready once the riddle
            // is solved.
            if (imageView != null) {
                if (imageView instanceof PixelImageView) {
                    ((PixelImageView) imageView).setDrawTopCornerFlag(false);
                    ((PixelImageView) imageView).setShowSmall(false);
                }
                getImageLoader().load(R.drawable.img_riddle_new)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageView);
            }
            // The riddle art counts as the first visible image, so the flag is set here without
            // waiting for a load callback.
            if (!firstShowSent) {
                markSquareShown();
            }
            loadImage(item, null, position, packId);
            if (item.isGIF() && !gifFile.exists()) {
                MediaDownloader.getInstance().download(item.getAnimationUrl(), item.getGIFImageLocalStorageFile().getAbsolutePath(), position);
            }

        } else if (item.isGIF() && gifFile.exists()) {
            // Unfinished GIFs that are already on disk play in grayscale, unlike finished ones in
            // loadCover.
            showGif(gifFile, imageView, true);
        } else if (item.isColored() && item.getColoredListImageLocalStorageFile().exists()) {
            // A colored preview on disk is shown without caching; its show event is logged in the
            // ready callback.
            if (imageView != null) {
                getImageLoader().load(item.getColoredListImageLocalStorageFile())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                               Target<Drawable> target,
                                                               DataSource dataSource,
                                                               boolean isFirstResource) {
                                // bindImageItem and bindLevelItem reset this time to 0, so the
                                // show event fires at most once per bind, on the first successful
                                // load.
                                if (item.getLastSendShowEventTime() == 0) {
                                    item.setLastSendShowEventTime(System.currentTimeMillis());
                                    Bundle b = new Bundle();
                                    b.putString("color", "succeed");
                                    EventLogger.logEventAsync("pixel_image_show", getListType(), item.getId(), b);
                                }

                                if (!firstShowSent) {
                                    markSquareShown();
                                }
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                        .into(imageView);
            }
        } else if (item.getThumbnail() != null) {
            if (imageView != null) {
                if (item.getThumbnailLocalStorageFile().exists()) {
                    // Both thumbnail branches wrap the bitmap with anti-aliasing, filtering and
                    // mipmaps off so the pixels stay square when scaled up; the local file skips
                    // caching, the remote URL caches its source data.
                    getImageLoader().asBitmap().load(item.getThumbnailLocalStorageFile())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new BitmapImageViewTarget(imageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    BitmapDrawable drawable = new BitmapDrawable(
                                            App.application.getResources(), resource);
                                    drawable.setAntiAlias(false);
                                    drawable.setFilterBitmap(false);
                                    drawable.setMipMap(false);
                                    imageView.setImageDrawable(drawable);
                                }
                            });
                } else {
                    getImageLoader().asBitmap()
                            .load(item.getFixedThumbnailUrl())
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(new BitmapImageViewTarget(imageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    BitmapDrawable drawable = new BitmapDrawable(
                                            App.application.getResources(), resource);
                                    drawable.setAntiAlias(false);
                                    drawable.setFilterBitmap(false);
                                    drawable.setMipMap(false);
                                    imageView.setImageDrawable(drawable);
                                }
                            });
                }
            }
            // After the thumbnail, the full render is still requested with no view.
            loadImage(item, null, position, packId);
        } else {
            // Fallback when nothing local exists: the transformed render goes straight into the
            // view.
            loadImage(item, imageView, position, packId);
        }
    }

    /**
     * Runs after a reward for a locked 3D image, opening the 3D screen with the reward flag set.
     */
    private void openAfterReward(PixelImage item, View v, boolean use_reward) {
        updateLocalRecord(item);
        startPixelActivity(ContextUtils.getActivityFromView(v), item, true, null, use_reward, true);
    }

    /**
     * Runs after a reward for a locked 2D image: it opens the editor, then saves the now-unlocked
     * item (with its pack id for pack images) and posts PixelImageHolder.
     */
    private void openAfterRewardDaily(PixelImage item, View v) {
        updateLocalRecord(item);
        startPixelActivity(ContextUtils.getActivityFromView(v), item, false, null, false, true);
        String packId = null;
        if (item.getPaintType() == PixelImage.PAINT_TYPE_PACK) {
            packId = LocalPackDataManager.getInstance().getImgPackId(item.getId());
            if (packId != null) {
                LocalPackDataManager.getInstance().updatePack(item, packId);
            }
        }
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(item, packId);
        EventBus.getDefault().post(new PixelImageHolder(item, packId));
    }

    /**
     * Runs after a reward for a locked level; it opens the editor without writing the local
     * record.
     */
    private void openAfterRewardLevel(PixelImage item, View v) {
        updateLocalRecord(item);
        startPixelActivity(ContextUtils.getActivityFromView(v), item, false, null, false, true);
    }

    /**
     * Shows the options dialog for image and level rows; the position comes from the tag set at
     * bind time. Other rows still return true, so the long press is consumed with no menu.
     */
    @Override
    public boolean onLongClick(View v) {
        Object obj = v.getTag(R.id.pixel_image);
        PixelImage item = null;
        if (obj instanceof PixelImage) {
            item = (PixelImage) obj;
        } else if (obj instanceof PixelLevelInfo) {
            item = ((PixelLevelInfo) obj).pixelImage;
        } else {
            return true;
        }
        final PixelImage _item = item;
        // Every bind method that enables long press also sets this tag, so unboxing it here does
        // not meet a null.
        final int position = (int) v.getTag(R.id.position);
        final ImageOptionsDialog dialog = new ImageOptionsDialog();
        dialog.showOptions(ContextUtils.getActivityFromView(v), item,
                (dialog1, itemView, which, text) -> onLongMenuSelected(v, _item, position, dialog1, itemView, which, text));
        return true;
    }

    /**
     * Handles the chosen long-press option: 0 acts like a tap, 1 clears the finished state and
     * reopens the image, and 2 resets its progress and removes it from the saved lists.
     */
    private void onLongMenuSelected(View v, PixelImage item, int position, com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int which, CharSequence text) {
        switch (which) {
            // Clearing the full-fill flag before onItemClicked routes the reopen to the editor
            // rather than the share screen.
            case 1:
                item.setFullFill(false);
                if ("create_list".equals(listType)) {
                    LocalPixelDataManager.getInstance().removePixelImageFromCreateList(item);
                } else {
                    LocalPixelDataManager.getInstance().removePixelImageFromMeList(item);
                }
                notifyItemChanged(position);
                // Passing true as use_reward makes the reopen skip the bonus dialog in openImage.
                onItemClicked(v, true);
                break;
            // Full reset: full-fill is cleared and both progress counts go to 0, and the row is
            // dropped from view except in lists that keep every image.
            case 2:
                item.setFullFill(false);
                item.resetProgressCount(0, 0);
                StatsManager.getInstance().flush(item.getIdForEvent());
                // Removes from whichever list displayList points at, so only the shown list loses
                // the row.
                if (!"square_list".equals(listType) && !"daily_list".equals(listType) && !"lib_pack".equals(listType)) {
                    displayList.remove(position);
                }
                notifyDataSetChanged();
                if ("create_list".equals(listType)) {
                    LocalPixelDataManager.getInstance().removePixelImageFromCreateList(item);
                } else {
                    LocalPixelDataManager.getInstance().removePixelImageFromMeList(item);
                    String packId = null;
                    if (listType.equals("lib_pack")) {
                        packId = LocalPackDataManager.getInstance().getImgPackId(item.getId());
                        if (packId != null) {
                            LocalPackDataManager.getInstance().updatePack(item, packId);
                        }
                    }
                    // packId is looked up only for "lib_pack"; other lists post it as null.
                    EventBus.getDefault().post(new PixelImageTagHolder(item, packId));
                    if (item.isDaily()) {
                        DailyManager.instance.markImageUnfilled(item.getId());
                    }
                }
                break;
            // Option 0 takes the plain tap path, with use_reward false.
            case 0:
                onClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Daily images load recommendations from the daily source and others from their category,
     * before the editor opens.
     */
    protected void updateLocalRecord(PixelImage item) {
        if (item.isDaily()) {
            PixelRecommendManager.getInstance().loadRecommendations(item);
        } else {
            PixelRecommendManager.getInstance().loadRecommendationsFromCategory(item);
        }
    }

    /**
     * Chooses what the adapter shows and notifies. For the square list with completed images
     * hidden, displayList becomes a new copy of filteredItems with full-fill images removed; in
     * every other case it becomes allItems.
     */
    public void updateDisplayList(boolean includeFullFill) {
        if ("square_list".equals(listType) && !includeFullFill) {
            List<? super ListItem> newFilteredItems = new ArrayList<>();
            // Filtering the current filteredItems also drops images that became full-fill after
            // setData. For example, [A finished, B, pack P] becomes [B, P].
            for (Object obj : filteredItems) {
                if (obj instanceof PixelImage) {
                    PixelImage image = (PixelImage) obj;
                    if (!image.isFullFill()) {
                        newFilteredItems.add(image);
                    }
                } else {
                    newFilteredItems.add((ListItem) obj);
                }
            }
            this.filteredItems = newFilteredItems;
            this.displayList = newFilteredItems;
        } else {
            // Other list types ignore includeFullFill and always show every item.
            this.displayList = allItems;
        }
        notifyDataSetChanged();
    }

    /**
     * Refills allItems and filteredItems in place, so displayList, which points at one of them,
     * changes too. It does not notify, so the caller has to call updateDisplayList or a notify
     * method afterwards.
     */
    public void setData(List<? extends ListItem> newList) {
        allItems.clear();
        filteredItems.clear();
        allItems.addAll(newList);
        for (ListItem item : newList) {
            if (item instanceof PixelImage) {
                PixelImage image = (PixelImage) item;
                if (!image.isFullFill()) {
                    filteredItems.add(item);
                }
            } else {
                filteredItems.add(item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A non-negative type from the footer base class wins over the list item. A locked
        // PixelLevelInfo, or any unknown item, falls through and returns the base class's
        // negative value. onBindViewHolder and onCreateViewHolder then send it to the base class.
        int viewType = super.getItemViewType(position);
        if (viewType >= 0) {
            return viewType;
        }
        final Object item = displayList.get(position);
        if (item instanceof PixelImage) {
            return 9980;
        }
        if (item instanceof PixelPack) {
            return 9981;
        }
        // A ViewTypeItem supplies its own code; unless it equals one handled in
        // onCreateViewHolder, creation and binding go to the base class.
        if (item instanceof ViewTypeItem) {
            return ((ViewTypeItem) item).viewType;
        }
        if (item instanceof PixelLevelInfo) {
            PixelLevelInfo info = (PixelLevelInfo) item;
            if (info.isLevelUnlocked) {
                return 9380;
            }
        } else if (item instanceof ThemeJsonData) {
            return 9200; // theme
        } else if (item instanceof BonusPlaceholderItem) {
            return 11000;
        }
        return viewType;
    }

    /**
     * Binds a PixelImage row: it stores the tags the click handlers read, clears any earlier
     * request and image, then shows the finished cover when its file exists, or goes through
     * loadItemImage.
     */
    protected void bindImageItem(ImageHolder holder, int position) {
        if ("me_finished".equals(listType) || "in_progress".equals(listType)) {
            holder.imageView.setDrawTopCornerFlag(false);
        }
        PixelImage item = (PixelImage) displayList.get(position);
        holder.imageView.bindImage(item, isGridMode(), listType);
        holder.itemView.setTag(R.id.pixel_image, item);
        holder.itemView.setTag(R.id.position, position);
        ViewCompat.setTransitionName(holder.imageView, item.getId());
        // Resetting the time lets the colored-image listener in loadItemImage log its show event
        // again for this bind.
        item.setLastSendShowEventTime(0);
        holder.itemView.setOnClickListener(this);
        final File displayFile = item.getDisplayImageLocalStorageFile();
        final File gifFile = item.getGIFImageLocalStorageFile();
        // Long press is enabled in the "all" and "in_progress" lists, and elsewhere only when a
        // finished display file exists.
        if ("all".equals(listType) || "in_progress".equals(listType) || displayFile.exists()) {
            holder.itemView.setOnLongClickListener(this);
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
        // Cancelling the old request first keeps a late result from a recycled row landing in the
        // new one.
        getImageLoader().clear(holder.imageView);
        holder.imageView.setImageDrawable(null);
        holder.imageView.setImageBitmap(null);
        holder.imageView.setShowSmall(item.isShowSmall());
        if (displayFile.exists()) {
            // Load completed image
            loadCover(item, holder.imageView, displayFile, gifFile);
        } else {
            // Items with a thumbnail are shown at normal size even if flagged small.
            if (item.getThumbnail() != null) {
                holder.imageView.setShowSmall(false);
            }
            loadItemImage(item, holder.imageView, gifFile, position, null);
        }
    }

    /**
     * Same tags and listeners as bindImageItem, but loadItemImage gets a null view, so no request
     * targets holder.imageView here and only the background loads and downloads run.
     */
    protected void bindSquareImage(ImageHolder holder, int position) {
        PixelImage item = (PixelImage) displayList.get(position);
        holder.imageView.bindImage(item, isGridMode(), listType);
        holder.itemView.setTag(R.id.pixel_image, item);
        holder.itemView.setTag(R.id.position, position);
        ViewCompat.setTransitionName(holder.imageView, item.getId());
        item.setLastSendShowEventTime(0);
        holder.itemView.setOnClickListener(this);
        final File displayFile = item.getDisplayImageLocalStorageFile();
        final File gifFile = item.getGIFImageLocalStorageFile();
        if ("all".equals(listType) || "in_progress".equals(listType) || displayFile.exists()) {
            holder.itemView.setOnLongClickListener(this);
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
        holder.imageView.setImageDrawable(null);
        holder.imageView.setImageBitmap(null);
        loadItemImage(item, null, gifFile, position, null);
    }

    /**
     * Binds a pack cover with its completion badge, "progress/total" text and name, and draws the
     * cover level's image the same way image rows are drawn.
     */
    @SuppressLint("SetTextI18n")
    protected void bindPackItem(PackHolder holder, int position) {
        PixelPack pack = (PixelPack) displayList.get(position);
        holder.itemView.setTag(R.id.pixel_image, pack);
        holder.itemView.setTag(R.id.position, position);
        ViewCompat.setTransitionName(holder.image, null);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(null);
        if (pack.isComplete) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        // For example, 3 of 12 done shows "3/12".
        holder.progressText.setText(pack.progress + "/" + (pack.total));
        holder.nameText.setText(pack.generatedName);
        final PixelLevelInfo coverInfo = pack.getCoverLevel();
        // A pack without a cover level gets its image request cleared and nothing loaded.
        if (coverInfo == null) {
            Glide.with(holder.image).clear(holder.image);
        } else {
            final PixelImage item = coverInfo.pixelImage;
            final File displayFile = item.getDisplayImageLocalStorageFile();
            final File gifFile = item.getGIFImageLocalStorageFile();
            getImageLoader().clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setImageBitmap(null);
            // With the reduce flag on, a small item with no thumbnail is scaled to 0.5625 of the
            // view's size; everything else is reset to full scale, because recycled views keep
            // their old scale.
            if (reducePictures && item.isShowSmall() && item.getThumbnail() == null) {
                holder.image.setScaleX(0.5625f);
                holder.image.setScaleY(0.5625f);
            } else {
                holder.image.setScaleX(1f);
                holder.image.setScaleY(1f);
            }
            if (displayFile.exists()) {
                loadCover(item, holder.image, displayFile, gifFile);
            } else {
                loadItemImage(item, holder.image, gifFile, position, pack.id);
            }
        }
    }

    /**
     * Binds a theme card with a cover, progress bar, progress text and a gift or trophy icon. The
     * progress counts elements or progress units depending on the refresh flag, and the show event
     * is posted once per theme after the cover loads.
     */
    protected void bindThemeItem(ThemeHolder holder, int position) {
        final ThemeJsonData item = (ThemeJsonData) displayList.get(position);
        holder.itemView.setTag(R.id.pixel_image, item);
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(null);

        holder.coverImage.setImageResource(R.drawable.achievement_image_banner);
        holder.rewardIcon.setVisibility(View.VISIBLE);
        // Element mode: max is the scene's element count and the text reads, for example, "3/8"
        // for 3 of 8.
        if (ThemeProgressPrefs.getInstance().isProgressRefreshed()) {
            // The first setProgress always uses a value different from the final one (100 before
            // 0, or 0 before a non-zero count).
            if (item.finishElmNum == 0) {
                holder.progressBar.setProgress(100);
            } else {
                holder.progressBar.setProgress(0);
            }
            holder.progressBar.setMax(item.scene.elements.length);
            holder.progressBar.setProgress(item.finishElmNum);

            if (item.progress == item.totalProgress) {
                holder.rewardIcon.setImageResource(R.drawable.trophy_theme);
            } else {
                holder.rewardIcon.setImageResource(R.drawable.gift_theme);
            }

            holder.progressText.setText(item.finishElmNum + "/" + item.scene.elements.length);
        } else {
            // Progress mode: 0 shows an empty bar with a gift, and any other value shows the bar
            // plus a trophy once progress equals totalProgress; the text is the item's percentage
            // string.
            if (item.progress != 0) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setMax(item.totalProgress);
                holder.progressBar.setProgress(item.progress);

                if (item.progress == item.totalProgress) {
                    holder.rewardIcon.setImageResource(R.drawable.trophy_theme);
                } else {
                    holder.rewardIcon.setImageResource(R.drawable.gift_theme);
                }

            } else {
                holder.rewardIcon.setImageResource(R.drawable.gift_theme);
                holder.progressBar.setProgress(100);
                holder.progressBar.setMax(item.totalProgress);
                holder.progressBar.setProgress(0);
            }
            holder.progressText.setText(item.getProgressPercentStr());
        }

        holder.nameText.setText(item.generatedName);

        getImageLoader()
                .load(item.cover)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // isShowEventSend is kept on the item, so rebinding or scrolling back does
                        // not post ThemeDataHolder again.
                        if (!item.isShowEventSend) {
                            EventBus.getDefault().post(new ThemeDataHolder(item, position));
                            item.isShowEventSend = true;
                        }
                        return false;
                    }
                })
                .into(holder.coverImage);

    }

    /**
     * Binds an unlocked level entry as an image cell: the tag holds the PixelLevelInfo itself, and
     * onItemClicked and onLongClick unwrap it.
     */
    protected void bindLevelItem(ImageHolder holder, int position) {
        final PixelLevelInfo info = (PixelLevelInfo) displayList.get(position);
        final PixelImage item = info.pixelImage;
        // Small display needs both the small flag and a missing thumbnail.
        if (item.getThumbnail() == null && item.isShowSmall()) {
            holder.imageView.setShowSmall(true);
        } else {
            holder.imageView.setShowSmall(false);
        }
        holder.imageView.bindImage(item, isGridMode(), listType);
        holder.itemView.setTag(R.id.pixel_image, info);
        holder.itemView.setTag(R.id.position, position);
        ViewCompat.setTransitionName(holder.imageView, item.getId());
        item.setLastSendShowEventTime(0);
        holder.itemView.setOnClickListener(this);
        final File displayFile = item.getDisplayImageLocalStorageFile();
        final File gifFile = item.getGIFImageLocalStorageFile();
        // Unlike image rows, long press here depends only on whether the finished display file
        // exists.
        if (displayFile.exists()) {
            holder.itemView.setOnLongClickListener(this);
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
        getImageLoader().clear(holder.imageView);
        holder.imageView.setImageDrawable(null);
        holder.imageView.setImageBitmap(null);
        if (displayFile.exists()) {
            loadCover(item, holder.imageView, displayFile, gifFile);
        } else {
            loadItemImage(item, holder.imageView, gifFile, position, null);
        }
    }

    /**
     * Each code matches the one returned by getItemViewType, and the cast holder type matches what
     * onCreateViewHolder built for that code; unknown codes go to the base class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 9980: // image item
                bindImageItem((ImageHolder) holder, position);
                break;
            case 9981: // pack item
                bindPackItem((PackHolder) holder, position);
                break;
            case 9200: // theme item
                bindThemeItem((ThemeHolder) holder, position);
                break;
            case 9380: // level item
                bindLevelItem((ImageHolder) holder, position);
                break;
            // The bonus header wires its own click in BonusHeadHolder's constructor, so there is
            // nothing to bind.
            case 11000: // bonus head
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * Codes 9980 and 9380 share the same layout and ImageHolder; theme cards use a separate layout
     * on tablets.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 9980) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_image, parent, false);
            return new ImageHolder(itemView);
        } else if (viewType == 9981) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pack_cover, parent, false);
            return new PackHolder(itemView);
        } else if (viewType == 9200) {
            final int themeLayoutID = ContextUtils.isTablet(parent.getContext()) ? R.layout.item_theme_cover_tablet :
                    R.layout.item_theme_cover;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(themeLayoutID, parent, false);
            return new ThemeHolder(itemView);
        } else if (viewType == 9380) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_image, parent, false);
            return new ImageHolder(itemView);
        } else if (viewType == 11000) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_head, parent, false);
            return new BonusHeadHolder(itemView);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }

    }

    /**
     * Drops the drawable of recycled image cells so the old image is not held.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).imageView.setImageDrawable(null);
        }
    }

    /**
     * Pending recommendations are cleared before the drawing and share screens open, while the
     * editor path loads them through updateLocalRecord.
     */
    protected void onDrawImage(PixelImage item) {
        PixelRecommendManager.getInstance().clearPending();
    }

    protected void onFullFillImage(PixelImage item) {
        PixelRecommendManager.getInstance().clearPending();
    }

    public void setSource(String s) {
        source = s;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards to openImage with no callback, passing use_reward as openImage's detail argument
     * and reward as its useReward argument.
     */
    protected void startPixelActivity(Activity activity, PixelImage item, boolean is3d, View v, boolean use_reward, boolean reward) {
        openImage(activity, item, is3d, v, use_reward, reward, listType, source, null);
    }

    /**
     * List rows plus the base class's own rows; a null displayList gives 0.
     */
    @Override
    public int getItemCount() {
        return displayList == null ? 0 : displayList.size() + super.getItemCount();
    }

    /**
     * Returns false here; the value is passed to every bindImage call.
     */
    protected boolean isGridMode() {
        return false;
    }

    @Override
    public void onClick(View v) {
        onItemClicked(v, false);
    }

    public String getListType() {
        return listType;
    }

    /**
     * Bound to the application context, so requests are not tied to an activity or fragment
     * lifecycle.
     */
    public RequestManager getImageLoader() {
        return Glide.with(App.application);
    }

    /**
     * Returns the live list that the adapter reads, not a copy.
     */
    public List<? super ListItem> getDisplayList() {
        return displayList;
    }

    /**
     * Holder for image and level cells; the image is sized square when the holder is created.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public PixelImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            adjustSize();
        }

        /**
         * Width and height both take the column width: three columns on tablets, two otherwise.
         */
        public void adjustSize() {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            final int size = ContextUtils.isTablet(imageView.getContext())
                    ? AppUtils.getThreeColumnWidth()
                    : AppUtils.getTwoColumnWidth();
            params.width = size;
            params.height = size;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * A list entry that carries its own view type code, returned unchanged by getItemViewType.
     */
    public static class ViewTypeItem implements ListItem {
        public final int viewType;

        public ViewTypeItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Views of a pack cover cell, looked up once when the holder is created.
     */
    protected static class PackHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView progressText;
        TextView nameText;
        TextView debugText;
        View badgeView;

        public PackHolder(@NonNull View itemView) {
            super(itemView);
            progressText = itemView.findViewById(R.id.tv_progress);
            nameText = itemView.findViewById(R.id.tv_name);
            badgeView = itemView.findViewById(R.id.v_badge);
            image = itemView.findViewById(R.id.image);
            debugText = itemView.findViewById(R.id.debug_info);
        }
    }

    /**
     * Views of a theme card, looked up once when the holder is created.
     */
    protected static class ThemeHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView rewardIcon;
        TextView nameText;
        TextView progressText;
        ProgressBar progressBar;

        public ThemeHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressText = itemView.findViewById(R.id.tv_progress);
            rewardIcon = itemView.findViewById(R.id.reward);
        }
    }

    /**
     * Holder for the bonus header; its card's click listener is set once here, not in
     * onBindViewHolder.
     */
    protected static class BonusHeadHolder extends RecyclerView.ViewHolder {
        public BonusHeadHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = ContextUtils.getActivityFromView(view);
                    // The click is logged and the page opened only when the view resolves to an
                    // activity; otherwise nothing happens.
                    if (activity != null) {
                        LibraryScreenAnalytics.logClickBonus("go");
                        FacebookDialog.openFacebookPage(activity);
                    }
                }
            });
        }
    }

    /**
     * Supplies the id stamped onto item.adShowId at each tap, which is then passed to ad logging
     * and the reward dialog.
     */
    public interface AdShowIdProvider {
        String getAdShowId();
    }
}
