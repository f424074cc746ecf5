/*
 * Binds the daily-picture calendar: each day cell of the shown month is drawn from a date-to-image
 * map as a grey unclickable number, a painting-progress number, a selected circle or a round
 * thumbnail of a finished image, with an optional pop-in for the selected finished day. Binding a
 * day that has an image also creates a show report, which runs on EventLogger.executor only while
 * visible is set and the day's month equals currentMonth. The host therefore calls setCurrentMonth
 * and setVisible as the user pages and shows the calendar, and cells stay untouched until
 * setPixelImages has supplied the map.
 */
package app.selridor;

import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;

import app.core2.EventLogger;
import app.stats.StatsManager;
import app.ui.binding.DayThumbBaseBinding;

import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;



import com.kizitonwose.calendarview.CalendarView;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.DayOwner;
import com.minovex.sandbox.model.common.pixel.PixelImage;



import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Binds each calendar day cell from pixelImages and the selection. Show reports are held in
 * pendingShows until the adapter is visible and currentMonth matches the reported month.
 */
public final class DailyCalendarAdapter implements DayBinder<DailyCalendarAdapter.DayViewHolder> {
    /**
     * if you are not in current month page, you can only get callback after you become current month
     */
    public final void reportDailyShow(@NonNull YearMonth month, @NonNull String imageId) {
        // Each bind creates its own task, so binding the same day twice reports it twice.
        DailyShowTask task = new DailyShowTask(month, imageId);
        // visible check are not enough, currentMonth need to match as well
        if (visible && month.equals(currentMonth)) {
            // The task's only work is the StatsManager record in run, done on the logger's
            // executor.
            EventLogger.executor.submit(task);
        } else {
            // Only flushPendingShows releases queued tasks, from setCurrentMonth or setVisible;
            // for example, March bound while currentMonth is April waits until currentMonth
            // becomes March.
            pendingShows.add(task);
        }
    }

    /**
     * Submits only tasks whose month equals currentMonth; the rest stay queued for a later month
     * change. This method does not look at visible.
     */
    public final void flushPendingShows() {
        // Iterator.remove lets submitted tasks be dropped from the LinkedList during the walk
        // without a ConcurrentModificationException; tasks of other months keep their order.
        Iterator<DailyShowTask> iterator = pendingShows.iterator();
        while (iterator.hasNext()) {
            DailyShowTask pendingShow = iterator.next();
            if (pendingShow.month.equals(currentMonth)) {
                EventLogger.executor.submit(pendingShow);
                iterator.remove();
            }
        }
    }

    // 2 goals, only report show if current month is the same as pending one.
    // then clear it
    private static final class DailyShowTask implements Runnable {
        @NonNull
        private final String imageId;
        @NonNull
        final YearMonth month;

        public DailyShowTask(@NonNull YearMonth month, @NonNull String imageId) {
            this.imageId = imageId;
            this.month = month;
        }

        @Override
        public void run() {
            // Records under "daily_pic" and "show" with the image id; month is used only for
            // matching in flushPendingShows.
            StatsManager.getInstance().recordCostTime("daily_pic", "show", imageId);
        }
    }

    /**
     * requireNonNull throws if the inflated view carries no data binding.
     */
    public static final class DayViewHolder extends ViewContainer {
        @NonNull
        public final DayThumbBaseBinding binding;

        public DayViewHolder(@NonNull View view) {
            super(view);
            this.binding = Objects.requireNonNull((DayThumbBaseBinding) DataBindingUtil.bind(view));
        }
    }

    /**
     * Optional; when null a click only updates selectedDate.
     */
    @Nullable
    private calendar.DayBinder dayClickListener;
    @NonNull
    private final CalendarView calendarView;
    /**
     * Date to that day's image; a current-month date missing from the map is drawn grey and is not
     * clickable.
     */
    private Map<LocalDate, PixelImage> pixelImages;
    @Nullable
    private LocalDate selectedDate;
    /**
     * Stays set until setAnimate(false), and bind starts the pop-in each time, so every rebind of
     * the selected finished day replays it.
     */
    private boolean animate;

    /**
     * The selection is stored before the listener runs, so getSelectedDate already returns the
     * clicked day inside the callback. Cells are not redrawn here.
     */
    private void onDayClicked(CalendarDay day, DayViewHolder holder, PixelImage pixelImage, View view) {
        selectedDate = day.getDate();
        if (dayClickListener != null) {
            dayClickListener.bindDay(day, holder, pixelImage);
        }
    }

    /**
     * Show reports waiting for visibility or a matching month, in bind order.
     */
    private final LinkedList<DailyShowTask> pendingShows;

    /**
     * Leaves the cell untouched until setPixelImages has been called.
     */
    @Override
    public void bind(@NonNull DayViewHolder holder, @NonNull CalendarDay day) {
        if (pixelImages == null) {
            return;
        }
        DayThumbBaseBinding binding = holder.binding;
        // Holders are recycled, so Z and any running reveal animation from a previous bind are
        // reset first.
        ViewCompat.setZ(binding.rootView, 0f);
        binding.rootView.clearAnimation();
        // Cancels any Glide load still headed for this recycled thumb, so an earlier day's image
        // cannot land in the cell after rebinding.
        Glide.with(binding.thumb).clear(binding.thumb);
        // The month of the day itself, not of the shown page; out-of-month days get a neighbouring
        // month here but never report.
        YearMonth yearMonth = YearMonth.of(day.getDate().getYear(), day.getDate().getMonth());
        if (day.getOwner() == DayOwner.THIS_MONTH) {
            PixelImage pixelImage = pixelImages.get(day.getDate());
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one. Only the date is set and the
            // clock time of getInstance is kept, so for today time is at most now and today never
            // counts as future.
            calendar.set(day.getDate().getYear(), day.getDate().getMonthValue() - 1, day.getDate().getDayOfMonth());
            long time = calendar.getTimeInMillis();
            long now = System.currentTimeMillis();
            // Example: tomorrow's cell gets tomorrow's date at the current clock time, about a day
            // after now, so it counts as future.
            boolean future = time > now;
            boolean isSelected = day.getDate().equals(selectedDate);
            if (pixelImage != null) {
                // Reported for every day with an image, future and unfinished ones included,
                // before the look is chosen.
                reportDailyShow(yearMonth, pixelImage.getId());
                // True once at least one item is painted, i.e. remaining is below total.
                boolean inProgress = pixelImage.getRemainingCount() < pixelImage.getTotalCount();
                // Future days show the grey day number and cannot be clicked even when an image
                // exists.
                if (future) {
                    // future , can not click
                    holder.getView().setOnClickListener(null);
                    binding.thumb.setVisibility(View.GONE);
                    binding.bg.setVisibility(View.GONE);
                    binding.dayText.setVisibility(View.VISIBLE);
                    binding.dayText.setProgress(0);
                    binding.dayText.setTextColor(0xffB2B2B2);
                    binding.dayText.setText(String.valueOf(day.getDate().getDayOfMonth()));
                } else {
                    // The listener is set or cleared on every path of bind, so a recycled holder
                    // never calls back with an earlier day or image.
                    holder.getView().setOnClickListener(view -> onDayClicked(day, holder, pixelImage, view));
                    if (pixelImage.isFullFill()) {
                        // Only a finished, selected day gets the reveal animation, and only while
                        // animate is set.
                        if (animate && isSelected) {
                            // reveal animation when playing animation
                            binding.thumb.setVisibility(View.VISIBLE);
                            binding.dayText.setVisibility(View.GONE);
                            binding.bg.setVisibility(View.VISIBLE);
                            binding.bg.setBackgroundResource(R.drawable.ring_ff71bd);
                            // IMMEDIATE priority lets the selected thumbnail load ahead of the
                            // others; with no disk cache, Glide reads the stored file each time.
                            Glide.with(holder.getView().getContext()).asBitmap().load(pixelImage.getDisplayImageLocalStorageFile()).priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.NONE).into(new BitmapImageViewTarget(binding.thumb) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(holder.getView().getResources(), bitmap);
                                    roundDrawable.setCircular(true);
                                    roundDrawable.setAntiAlias(false);
                                    binding.thumb.setImageDrawable(roundDrawable);
                                }
                            });
                            {
                                // Scales from 1% to full size around the cell centre, starting
                                // after 500 ms and lasting 800 ms. The overshoot of 2.5 briefly
                                // draws the cell larger than its bounds, which is why parent
                                // clipping is turned off below.
                                Animation animation = new ScaleAnimation(0.01f, 1f, 0.01f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animation.setDuration(800);
                                animation.setInterpolator(new OvershootInterpolator(2.5f));
                                animation.setStartOffset(500);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // Raised above neighbouring cells while enlarged so they
                                        // do not paint over it.
                                        ViewCompat.setZ(binding.rootView, 1f);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // restore clipping once the animation is over
                                        ViewCompat.setZ(binding.rootView, 0f);
                                        setParentsClipChildren(binding.rootView, calendarView, true);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // let the animated cell draw outside its parents while animating
                                setParentsClipChildren(binding.rootView, calendarView, false);
                                binding.rootView.startAnimation(animation);
                            }
                        } else {
                            binding.thumb.setVisibility(View.VISIBLE);
                            binding.dayText.setVisibility(View.GONE);
                            binding.bg.setVisibility(View.VISIBLE);
                            Glide.with(holder.getView().getContext()).asBitmap().load(pixelImage.getDisplayImageLocalStorageFile()).diskCacheStrategy(DiskCacheStrategy.NONE).into(new BitmapImageViewTarget(binding.thumb) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(holder.getView().getResources(), bitmap);
                                    roundDrawable.setCircular(true);
                                    roundDrawable.setAntiAlias(false);
                                    binding.thumb.setImageDrawable(roundDrawable);
                                }
                            });
                            // The selected finished day gets ring_ff71bd and the others
                            // ring_33ffffff, both on bg behind the thumbnail.
                            if (isSelected) {
                                binding.bg.setBackgroundResource(R.drawable.ring_ff71bd);
                            } else {
                                binding.bg.setBackgroundResource(R.drawable.ring_33ffffff);
                            }
                        }
                    } else if (inProgress) {
                        // Selected days look the same whether the image is started or not: a white
                        // number on bg_daily_select_circle with zero progress.
                        if (isSelected) {
                            binding.bg.setVisibility(View.VISIBLE);
                            binding.thumb.setVisibility(View.GONE);
                            binding.dayText.setVisibility(View.VISIBLE);
                            binding.dayText.setTextColor(Color.WHITE);
                            binding.dayText.setText(String.valueOf(day.getDate().getDayOfMonth()));
                            binding.dayText.setProgress(0);
                            binding.bg.setBackgroundResource(R.drawable.bg_daily_select_circle);
                        } else {
                            binding.bg.setVisibility(View.GONE);
                            binding.dayText.setVisibility(View.VISIBLE);
                            // Percentage painted, with any started image showing at least 1.
                            // Example: 3 of 400 painted gives 300 / 400 = 0 by integer division,
                            // raised to 1; 200 of 400 gives 50.
                            int paintedCount = pixelImage.getTotalCount() - pixelImage.getRemainingCount();
                            int progress = 0;
                            if (paintedCount > 0) {
                                // inProgress already makes paintedCount positive, so this guard
                                // only keeps unstarted images at 0.
                                progress = Math.max(1, (paintedCount * 100) / pixelImage.getTotalCount());
                            }
                            binding.dayText.setProgress(progress);
                            binding.dayText.setText(String.valueOf(day.getDate().getDayOfMonth()));
                            binding.dayText.setTextColor(Color.BLACK);
                        }
                    } else {
                        if (isSelected) {
                            binding.bg.setVisibility(View.VISIBLE);
                            binding.thumb.setVisibility(View.GONE);
                            binding.dayText.setVisibility(View.VISIBLE);
                            binding.dayText.setTextColor(Color.WHITE);
                            binding.dayText.setText(String.valueOf(day.getDate().getDayOfMonth()));
                            binding.dayText.setProgress(0);
                            binding.bg.setBackgroundResource(R.drawable.bg_daily_select_circle);
                        } else {
                            // Unstarted and not selected: a plain black number with zero progress.
                            binding.bg.setVisibility(View.GONE);
                            binding.thumb.setVisibility(View.GONE);
                            binding.dayText.setVisibility(View.VISIBLE);
                            binding.dayText.setProgress(0);
                            binding.dayText.setText(String.valueOf(day.getDate().getDayOfMonth()));
                            binding.dayText.setTextColor(Color.BLACK);
                        }
                    }
                }
            } else {
                // A current-month day without an image is greyed out and not clickable.
                holder.getView().setOnClickListener(null);
                binding.bg.setVisibility(View.GONE);
                binding.thumb.setVisibility(View.GONE);
                binding.dayText.setVisibility(View.VISIBLE);
                binding.dayText.setTextColor(0xffB2B2B2);
                binding.dayText.setProgress(0);
                binding.dayText.setText(String.valueOf(day.getDate().getDayOfMonth()));
            }
        } else {
            // Days owned by the previous or next month render empty and are not clickable.
            holder.getView().setOnClickListener(null);
            binding.bg.setVisibility(View.GONE);
            binding.thumb.setVisibility(View.GONE);
            binding.dayText.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the view to have at least three ViewGroup ancestors. The direct parent is set to not
     * clip whatever clip is; the two outer ancestors and the calendar follow clip.
     */
    private static void setParentsClipChildren(View view, ViewGroup calendarView, boolean clip) {
        ((ViewGroup) view.getParent()).setClipChildren(false);
        ((ViewGroup) view.getParent().getParent()).setClipChildren(clip);
        ((ViewGroup) view.getParent().getParent().getParent()).setClipChildren(clip);
        // for calendar
        calendarView.setClipChildren(clip);
    }

    @Nullable
    public final PixelImage getPixelImage(@NonNull LocalDate date) {
        // Null until setPixelImages has been called.
        if (pixelImages == null) {
            return null;
        }
        return pixelImages.get(date);
    }

    /**
     * The flush is delayed 1000 ms and happens only while visible; otherwise queued shows wait for
     * setVisible.
     */
    public final void setCurrentMonth(@NonNull YearMonth currentMonth) {
        // Stored even while hidden so that a later setVisible flushes against this month.
        this.currentMonth = currentMonth;
        // The delayed flush reads currentMonth when it runs, so if the user pages again within
        // 1000 ms the later month is used.
        if (visible) {
            // wait until calendar component really scroll to this month
            calendarView.postDelayed(this::flushPendingShows, 1000L);
        }
    }

    /**
     * Queued tasks for currentMonth are submitted on every call that finds the queue non-empty.
     */
    public final void setVisible(boolean visible) {
        // Hiding also flushes shows for currentMonth, because flushPendingShows ignores visible.
        this.visible = visible;
        if (!pendingShows.isEmpty()) {
            flushPendingShows();
        }
    }

    /**
     * Null until setCurrentMonth; no reported month equals null, so until then every show is
     * queued.
     */
    private YearMonth currentMonth;
    /**
     * False until setVisible(true); only while true does reportDailyShow submit directly.
     */
    private boolean visible;

    public DailyCalendarAdapter(@NonNull CalendarView calendarView) {
        this.calendarView = calendarView;
        pendingShows = new LinkedList<>();
    }

    @NonNull
    @Override
    public DayViewHolder create(@NonNull View view) {
        // Called for each inflated day view; the layout must be a data-binding layout of
        // DayThumbBaseBinding.
        return new DayViewHolder(view);
    }

    @Nullable
    public final LocalDate getSelectedDate() {
        return selectedDate;
    }

    /**
     * The map is only stored; cells already bound keep their state until they are bound again.
     */
    public final void setPixelImages(@NonNull Map<LocalDate, PixelImage> pixelImages) {
        // The same map object is kept, so later changes to it show up on the next bind.
        this.pixelImages = pixelImages;
    }

    public final void setAnimate(boolean shouldAnimate) {
        // Read only during bind, so it affects cells bound after the change.
        this.animate = shouldAnimate;
    }

    public final void setDayClickListener(@Nullable calendar.DayBinder dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    public final void setSelectedDate(@Nullable LocalDate localDate) {
        // Cells show the new selection only when they are bound again.
        this.selectedDate = localDate;
    }
}
