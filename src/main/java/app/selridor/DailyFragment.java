/*
 * Shows a month-by-month calendar of daily pixel images and the reward entry views above it.
 * onLoadingStart fetches DailyData through OfflineManager, loadDailyData builds a DailyDataDetail
 * on a background executor, and setupCalendar then creates the adapter and configures the calendar
 * on the main thread. EventBus subscribers keep the adapter's PixelImage objects in step with
 * coloring progress. They also queue finished months in pendingMonths and fully filled days in
 * pendingDays. onResume and onUserVisible drain those queues, and fall back to
 * syncSelectedToPrevious when neither queue scrolled or animated anything. Most handlers return
 * early until setupCalendar has created dayBinder.
 */
package app.selridor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.EventReporter;
import app.calendar.util.CalendarHelper;
import app.calendar.util.DaySize;
import threads.ThreadPools;
import app.core.OfflineManager;
import app.core2.DebugConfig;
import app.core2.ResourceUtils;
import app.daily.DailyDataBuilder;
import app.daily.DailyDataDetail;
import app.daily.DailyManager;
import app.dailytask.DailyRewardEntryController;
import app.model.DailyTaskListHolder;
import app.model.FlagHolder;
import app.model.PixelImageHolder;
import app.model.PixelImageTagHolder;
import app.model.PositionedPixelHolder;
import app.model.UserHolder;
import app.pixel.recommend.PixelRecommendManager;
import app.reward2.BonusPropHelper;
import app.ui.binding.DailyRewardBindingBase;
import app.ui.list.BaseListFragment;

import calendar.PixelImageFinder;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.daily.DailyData;
import com.minovex.sandbox.ui.daily.v2.MedalListActivity;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;
import com.minovex.sandbox.utils.anal.DailyAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;

import java.util.LinkedList;
import java.util.List;


import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;


public class DailyFragment extends BaseListFragment {

    /**
     * Null until setupCalendar runs, and replaced each time it runs again; hasCalendar and most
     * handlers test it before touching the calendar.
     */
    private DailyCalendarAdapter dayBinder;
    private DailyRewardBindingBase binding;
    /**
     * Holds the month the calendar is scrolled to, not a single day: setupCalendar sets it to the
     * current month and onMonthScrolled updates it.
     */
    private YearMonth selectedDay;
    /**
     * Created in onCreate, so it exists before onResume posts to it; onDestroyView drops every
     * runnable still queued on it.
     */
    private Handler handler;
    private DailyFlowerAnimator rewardController;
    private com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController dailyRewardPresenter;
    private DailyRewardEntryController rewardEntryPresenter;
    /**
     * Tracks the background build started by loadDailyData so onDestroyView can stop it before
     * setupCalendar runs against a destroyed view.
     */
    private Disposable loadDisposable;
    /**
     * Months reported finished by events; showPendingMonth uses only the last entry and then
     * clears the list.
     */
    private List<YearMonth> pendingMonths;
    /**
     * Dates whose image became fully filled; scrollToPendingDay animates the one equal to the
     * selected date and then clears the list.
     */
    private List<LocalDate> pendingDays;
    /**
     * Set by onDailyMonthProgressEvent so the next onResume schedules applyProgressDate;
     * applyProgressDate clears it, together with progressDate, only when it actually runs.
     */
    private boolean progressing;
    private LocalDate progressDate;
    /**
     * True between onViewCreated and onDestroyView; onResume and onUserVisible drain the pending
     * queues only while it is set.
     */
    private boolean viewReady;

    public static DailyFragment newInstance() {
        return new DailyFragment();
    }

    /**
     * Runs on the background executor from loadDailyData; any exception it throws ends up in that
     * chain's error consumer.
     */
    private static DailyDataDetail buildDailyContent(DailyData data) throws Exception {
        return DailyDataBuilder.buildDailyData(data);
    }


    @Nullable
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The binding is kept for the fragment's lifetime; every view access below goes through
        // it.
        binding = (DailyRewardBindingBase) DataBindingUtil.inflate(inflater, R.layout.fragment_daily2, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rewardController = new DailyFlowerAnimator(this, view, binding.ivCoin, binding.ivBadge, binding.layoutContent, binding.lottieView);
        dailyRewardPresenter = new com.minovex.sandbox.ui.dailyreward.DailyRewardEntryController(this, binding.rewardEntry, false);
        // The first entry controller hides itself automatically after 3000 ms.
        dailyRewardPresenter.setAutoHideDelay(3000);
        dailyRewardPresenter.refresh();
        NewDailyRewardEntryView newDailyRewardEntryView = contentView.findViewById(R.id.new_daily_reward_entry);
        // The second controller wraps the new entry view and the same rewardEntry view; it is
        // called with false here and again with false after resume, and with true once
        // onNewDailyRewardClaimed fires.
        rewardEntryPresenter = new DailyRewardEntryController(this,
                newDailyRewardEntryView, null, binding.rewardEntry, true);
        rewardEntryPresenter.updateVisibility(false);

        // swallows touches on the calendar while the animation runs
        RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        // The same listener instance goes to both callbacks, so removeOnItemTouchListener in
        // unblockTouch removes exactly the listener that blockTouch added.
        rewardController.setCallbacks(() -> blockTouch(touchListener), () -> unblockTouch(touchListener));
        binding.tvDay.setOnClickListener(this::onMedalButtonClicked);
        // Registration is paired with the unregister in onDestroyView, so subscribers only run
        // while a view exists, and a recreated view does not register twice.
        EventBus.getDefault().register(this);
        viewReady = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Both queues are created here rather than with the view, so entries survive a view being
        // destroyed and recreated.
        pendingMonths = new LinkedList<>();
        pendingDays = new LinkedList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleAndStarted() && contentView != null) {
            dailyRewardPresenter.showEntry();
            // Both steps are delayed by 500 ms, and each checks again that the fragment is visible
            // and resumed before acting.
            handler.postDelayed(this::refreshRewardEntry, 500);
            if (progressing) {
                handler.postDelayed(this::applyProgressDate, 500);
            }
        }
        if (isVisibleAndStarted() && viewReady) {
            // scrolled is computed before the condition, and showPendingMonth is its first
            // operand, so both queues are always drained; syncSelectedToPrevious runs only when
            // neither produced a scroll or animation.
            boolean scrolled = scrollToPendingDay();
            if (!showPendingMonth() && !scrolled) {
                syncSelectedToPrevious();
            }
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        DailyAnalytics.show();
        if (isResumed() && viewReady) {
            // Same drain as in onResume; here the adapter is also marked visible before the
            // fallback selection runs.
            boolean scrolled = scrollToPendingDay();
            boolean monthShown = showPendingMonth();
            if (dayBinder != null) {
                dayBinder.setVisible(true);
            }
            if (!monthShown && !scrolled) {
                syncSelectedToPrevious();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that drains triggered later do nothing once the view is gone.
        viewReady = false;
        if (handler != null) {
            // Passing null removes every posted runnable, including the delayed reward refresh,
            // applyProgressDate and the sync posts, which would otherwise touch the binding after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        // The animator release and presenter cancel run only when setupCalendar created the
        // adapter.
        if (hasCalendar()) {
            rewardController.release();
            dailyRewardPresenter.cancelAll();
        }
    }

    private boolean hasCalendar() {
        return dayBinder != null;
    }


    @Deprecated
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyMonthFinishEvent(UserHolder userHolder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (dayBinder == null) {
            return;
        }
        // The month is queued even when the fragment is not in front; it is then shown on the next
        // onResume or onUserVisible.
        pendingMonths.add(userHolder.user);
        EventReporter.reportMonthFinished("daily");
        // if it's visible and started, directly show it
        if (isResumed() && isVisibleAndStarted()) {
            showPendingMonth();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyMonthProgressEvent(PositionedPixelHolder positionedPixelHolder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        progressing = true;
        // The pixel field goes straight to the animator now, while the flag defers startGrow to
        // the next resume.
        progressDate = positionedPixelHolder.style;
        updateProgressDay(positionedPixelHolder.pixel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownFinish(FlagHolder tick) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // A finished countdown reloads the daily data from the start, which rebuilds the calendar
        // through setupCalendar.
        onLoadingStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDailyRewardClaimed(DailyTaskListHolder holder) {
        if (rewardEntryPresenter != null) {
            rewardEntryPresenter.updateVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageChangedEvent(PixelImageHolder imageHolder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (imageHolder.image == null) {
            return;
        }
        if (dayBinder == null) {
            return;
        }
        // The image's day timestamp is mapped to a calendar date. The update is ignored when the
        // adapter has no image on that date or holds a different image id there.
        LocalDate date = DailyDataBuilder.dayOfTimestamp(imageHolder.image.getDay());
        PixelImage previous = dayBinder.getPixelImage(date);
        if (previous == null) {
            return;
        }
        if (!TextUtils.equals(previous.getId(), imageHolder.image.getId())) {
            return;
        }
        // Counts are copied into the adapter's existing object rather than replacing it, so the
        // adapter keeps the same instance.
        previous.resetProgressCount(imageHolder.image.getTotalCount(), imageHolder.image.getRemainingCount());
        previous.setFullFill(imageHolder.image.isFullFill());
        // update view
        binding.calendar.notifyDateChanged(date);
        // A newly finished day is queued for the fill animation, and the selection moves to the
        // date that PixelImageFinder.getNormalizeDate picks for the shown month.
        if (previous.isFullFill()) {
            pendingDays.add(date);
            LocalDate nextDay = PixelImageFinder.getNormalizeDate(dayBinder, selectedDay);
            updateDayImage(nextDay);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPixelImageRemovedEvent(PixelImageTagHolder imageHolder) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (imageHolder.image == null) {
            return;
        }
        if (dayBinder == null) {
            return;
        }
        LocalDate date = DailyDataBuilder.dayOfTimestamp(imageHolder.image.getDay());
        PixelImage previous = dayBinder.getPixelImage(date);
        if (previous == null) {
            return;
        }
        if (!TextUtils.equals(previous.getId(), imageHolder.image.getId())) {
            return;
        }

        // A removed image is reset to zero progress and unfilled. Its date is also dropped from
        // pendingDays so no fill animation plays for it.
        previous.resetProgressCount(0, 0);
        previous.setFullFill(false);
        // update view
        binding.calendar.notifyDateChanged(date);
        pendingDays.remove(date);
    }

    private void updateProgressDay(YearMonth day) {
        rewardController.showDay(day);
    }

    private void refreshRewardEntry() {
        if (isVisibleAndStarted() && isResumed() && isResumed()) {
            rewardEntryPresenter.updateVisibility(false);
        }
    }

    private void applyProgressDate() {
        if (isVisibleAndStarted() && isResumed()) {
            // Grows the animation for the shown month. If the fragment is no longer in front, the
            // flags stay set and the next onResume schedules this again.
            rewardController.startGrow(selectedDay);
            progressing = false;
            progressDate = null;
        }
    }

    private void blockTouch(RecyclerView.OnItemTouchListener listener) {
        // Disables the calendar and adds the listener; unblockTouch reverses both steps.
        binding.calendar.setEnabled(false);
        binding.calendar.addOnItemTouchListener(listener);
    }

    private void unblockTouch(RecyclerView.OnItemTouchListener listener) {
        binding.calendar.setEnabled(true);
        binding.calendar.removeOnItemTouchListener(listener);
    }

    private void onMedalButtonClicked(View v) {
        MedalListActivity.start(getContext());
        DailyAnalytics.clickSeeAll();
    }

    private void updateDayImage(LocalDate date) {
        // The whole calendar is redrawn instead of a single date, so both the previously selected
        // cell and the new one rebind.
        dayBinder.setSelectedDate(date);
        binding.calendar.notifyCalendarChanged();
    }

    private void refreshDayImage(LocalDate date) {
        dayBinder.setSelectedDate(date);
        binding.calendar.notifyCalendarChanged();
    }

    private void syncSelectedToNext() {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (dayBinder == null) {
            return;
        }
        if (selectedDay == null) {
            return;
        }
        // Picks a day through PixelImageFinder.getFirst for the shown month. For example, with
        // month 3 shown and a result in month 2, the calendar scrolls to month 2. The selection
        // change is posted so it runs after that scroll.
        LocalDate nextDay = PixelImageFinder.getFirst(dayBinder, selectedDay);
        YearMonth yearMonth = YearMonth.of(nextDay.getYear(), nextDay.getMonthValue());
        if (!selectedDay.equals(yearMonth)) {
            binding.calendar.scrollToMonth(yearMonth);
        }
        LocalDate day = dayBinder.getSelectedDate();
        if (!nextDay.equals(day)) {
            handler.post(() -> updateDayImage(nextDay));
        }
    }

    private void syncSelectedToPrevious() {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (dayBinder == null) {
            return;
        }
        if (selectedDay == null) {
            return;
        }
        // Same flow as syncSelectedToNext, but the target day comes from PixelImageFinder.getFill.
        LocalDate refreshDay = PixelImageFinder.getFill(dayBinder, selectedDay);
        YearMonth yearMonth = YearMonth.of(refreshDay.getYear(), refreshDay.getMonthValue());
        if (!selectedDay.equals(yearMonth)) {
            binding.calendar.scrollToMonth(yearMonth);
        }
        LocalDate day = dayBinder.getSelectedDate();
        if (!refreshDay.equals(day)) {
            handler.post(() -> refreshDayImage(refreshDay));
        }
    }

    private void syncSelectedToFirstUnfinished() {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        if (dayBinder == null) {
            return;
        }
        if (selectedDay == null) {
            return;
        }
        // When find returns null the current selection is left unchanged.
        LocalDate unfinished = PixelImageFinder.find(dayBinder, selectedDay);
        if (unfinished != null) {
            dayBinder.setSelectedDate(unfinished);
            binding.calendar.notifyCalendarChanged();
        }
    }

    @Override
    protected void onLoadingStart() {
        OfflineManager.getInstance().subscribeDaily(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(@NonNull Object response) {
                DailyData dailyData = (DailyData) response;
                // A null or empty content list is treated as a failure and goes through onError,
                // which reports finishLoading(true).
                if (dailyData.getContent() == null || dailyData.getContent().isEmpty()) {
                    onError();
                } else {
                    if (ContextUtils.isFragmentActive(DailyFragment.this)) {
                        // Loading is marked finished before the calendar build starts, and only
                        // when the fragment is still active.
                        finishLoading(false);
                        loadDailyData(dailyData);
                    }
                }
            }

            @Override
            public void onError() {
                if (ContextUtils.isFragmentActive(DailyFragment.this)) {
                    finishLoading(true);
                }
            }
        });
    }


    private void setupCalendar(DailyDataDetail data) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // A fresh adapter is created on each call, so a reload after onCountDownFinish replaces
        // the previous one.
        dayBinder = new DailyCalendarAdapter(binding.calendar);
        LocalDate today = LocalDate.now();
        selectedDay = YearMonth.of(today.getYear(), today.getMonthValue());
        updateHeader(CalendarHelper.toYearMonth(today));
        final YearMonth currentMonth = CalendarHelper.toYearMonth(today);
        dayBinder.setDayClickListener(this::onDayImageBound);
        dayBinder.setPixelImages(data.dateImageMap);
        dayBinder.setSelectedDate(today);
        // view part
        int width;
        int height;
        // Screen width in dp: 1080 px at density 2.625 gives about 411, so the cell uses s46 by
        // s43; 1600 px at density 2.0 gives 800, so the cell uses s90 by s90.
        float scale = DisplayUtils.getScreenWidth(App.application) / getResources().getDisplayMetrics().density;
        if (scale >= 800) {
            width = getResources().getDimensionPixelSize(R.dimen.s90);
            height = getResources().getDimensionPixelSize(R.dimen.s90);
        } else {
            width = getResources().getDimensionPixelSize(R.dimen.s46);
            height = getResources().getDimensionPixelSize(R.dimen.s43);
        }
        binding.calendar.setDaySize(new DaySize(width, height));
        binding.calendar.setDayBinder(dayBinder);
        // startMonth is the current month and endMonth is the data's first month. setup receives
        // endMonth first and the current month second, so the calendar spans from the earliest
        // data month up to now, with weeks starting on Sunday.
        final YearMonth startMonth = YearMonth.now();
        final YearMonth endMonth = YearMonth.of(data.firstMonthDay.getYear(),
                data.firstMonthDay.getMonthValue());
        binding.calendar.setup(endMonth, startMonth, DayOfWeek.SUNDAY);
        binding.calendar.setMonthScrollListener(this::onMonthScrolled);
        binding.calendar.scrollToDate(today, DayOwner.THIS_MONTH);
        dayBinder.setCurrentMonth(CalendarHelper.toYearMonth(today));
        binding.tvReward.setOnClickListener(this::onSelectClicked);
        dayBinder.setVisible(isVisibleAndStarted());
        // Hands the built detail to the DailyManager singleton for use elsewhere.
        DailyManager.instance.setDailyData(data);
        updateProgressDay(currentMonth);
        binding.layoutContent.setOnClickListener(this::onMedalClicked);
        // Posted so the selection sync runs after scrollToDate and the layout work queued above
        // have been handled.
        handler.post(this::syncSelectedToNext);
    }

    private void loadDailyData(DailyData dailyData) {
        loadDisposable =
                Observable.fromCallable(() -> buildDailyContent(dailyData))
                        .subscribeOn(Schedulers.from(ThreadPools.backgroundExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(this::setupCalendar)
                        .subscribe(detail -> { }, throwable -> {
                            if (ContextUtils.isFragmentActive(DailyFragment.this)) {
                                finishLoading(true);
                            }
                        });
    }

    private void onSelectClicked(View v) {
        openSelectedImage();
    }

    private void openSelectedImage() {
        if (getActivity() == null) {
            return;
        }
        // dayBinder is not null here: both routes into this method, the tvReward click and the
        // adapter's day click, are wired in setupCalendar after the adapter exists.
        LocalDate day = dayBinder.getSelectedDate();
        if (day == null) {
            DebugConfig.logDebugMessage("select nothing");
            return;
        }
        PixelImage pixelImage = dayBinder.getPixelImage(day);
        if (pixelImage != null) {
            DailyAnalytics.clickColor(day);
            // An unfinished image opens the bonus dialog, whose Boolean result is passed on to the
            // editor, and prefetches recommendations. A finished image opens the share screen
            // instead.
            if (!pixelImage.isFullFill()) {
                BonusPropHelper.showBonusDialog((AppCompatActivity) getActivity(),
                        b -> openFullActivity(pixelImage, b),
                        pixelImage);
                PixelRecommendManager.getInstance().loadRecommendations(pixelImage);
            } else {
                FullActivity.startShare(getActivity(), pixelImage, false, "daily_list", 0, false, null);
            }
        }
    }

    private void openFullActivity(PixelImage pixelImage, Boolean showVideo) {
        FullActivity.startEditImage(getActivity(),
                null,
                "daily_list",
                null, false, showVideo, pixelImage);
    }

    private void onMedalClicked(View v) {
        MedalListActivity.start(getContext());
        DailyAnalytics.clickSeeAll();
    }

    /**
     * Registered as the adapter's day click listener; pixelImage is dereferenced without a check,
     * so the adapter must pass a non-null image. Only finished days open the image immediately.
     */
    private void onDayImageBound(CalendarDay day, DailyCalendarAdapter.DayViewHolder dayViewHolder, PixelImage pixelImage) {
        if (pixelImage.isFullFill()) {
            DailyAnalytics.clickFinishedDate(day.getDate());
        } else {
            DailyAnalytics.clickUnfinishedDate(day.getDate());
        }
        binding.calendar.notifyCalendarChanged();
        if (pixelImage.isFullFill()) {
            openSelectedImage();
        }
    }

    private void onMonthScrolled(CalendarMonth month) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        // Updates the month state, the adapter, the header and the animator for the newly shown
        // month. Selecting the first unfinished day is posted so it runs after the scroll settles.
        selectedDay = month.getYearMonth();
        dayBinder.setCurrentMonth(month.getYearMonth());
        updateHeader(month.getYearMonth());
        updateProgressDay(month.getYearMonth());
        DailyAnalytics.slide(month.getYearMonth());
        handler.post(this::syncSelectedToFirstUnfinished);
    }

    private void updateHeader(YearMonth yearMonth) {
        if (!ContextUtils.isFragmentActive(this)) {
            return;
        }
        int year = yearMonth.getYear();
        String date = String.valueOf(year);
        binding.tvDate.setText(date);
        String packageName = App.getAppPackageName();
        int value = yearMonth.getMonthValue();
        // The month label is looked up by resource name; for example, month 7 reads the string
        // named daily_month_7.
        String keyName = "daily_month_" + value;
        String id = ResourceUtils.getStringByName(getResources(),
                packageName,
                keyName);
        binding.tvStatus.setText(id);
    }

    private boolean showPendingMonth() {
        if (!ContextUtils.isFragmentActive(this)) {
            return false;
        }
        if (pendingMonths.isEmpty() || dayBinder == null) {
            return false;
        }
        // Only the most recent queued month is used. The queue is cleared before the selection
        // check, so queued months are dropped even when this returns false for a null selection.
        YearMonth month = pendingMonths.get(pendingMonths.size() - 1);
        pendingMonths.clear();
        LocalDate day = dayBinder.getSelectedDate();
        if (day == null) {
            return false;
        }
        // Scrolls only when the selected date lies in a different month. Returning true tells the
        // caller to skip syncSelectedToPrevious.
        if (!month.equals(YearMonth.of(day.getYear(), day.getMonthValue()))) {
            binding.calendar.scrollToMonth(month);
        }
        EventReporter.reportMonthShown("daily");
        return true;
    }

    private boolean scrollToPendingDay() {
        if (!ContextUtils.isFragmentActive(this)) {
            return false;
        }
        if (pendingDays.isEmpty() || dayBinder == null) {
            return false;
        }
        LocalDate day = dayBinder.getSelectedDate();
        if (day == null) {
            return false;
        }
        LocalDate pending = null;
        // Searches for the selected date among the queued days; the queue is cleared whether or
        // not a match is found.
        for (LocalDate date : pendingDays) {
            if (date.equals(day)) {
                pending = date;
                break;
            }
        }
        pendingDays.clear();
        if (pending != null) {
            // Animation is switched on just for the next rebind. The one-shot layout listener
            // removes itself and switches animation off after the first layout change, so later
            // rebinds of other cells do not animate.
            dayBinder.setAnimate(true);
            // when layout changed, remember to set animate to false
            binding.calendar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(@NonNull View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    binding.calendar.removeOnLayoutChangeListener(this);
                    dayBinder.setAnimate(false);
                }
            });
            binding.calendar.notifyDateChanged(pending);
            return true;
        }

        return false;
    }
}
