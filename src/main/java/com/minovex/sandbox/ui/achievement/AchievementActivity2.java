/*
 * Shows the achievement screen: reward item counts at the top, a "won N badges" subtitle and a
 * vertical list of badge groups. onCreate binds the counts, computes the won count on a thread
 * pool and loads the groups through AchieveListLoader. Once they load, the list scrolls to the
 * target page from the intent, or else to the first group with a state 1 level. Clicking a level
 * claims it, shows its requirement or says it is already won, depending on its state; a claim
 * refreshes counts and subtitle on the UI thread. Three flags make each analytics event fire at
 * most once per activity instance.
 */
package com.minovex.sandbox.ui.achievement;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DailyRewardRefreshEvent;
import app.ui.binding.AchieveGoodsBaseBinding;
import achieve.claim.AchieveListLoader;
import achieve.claim.AchieveRewardHelper;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.db.achieve.AchieveReward;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.common.widget.SnappingLinearLayoutManager;
import com.minovex.sandbox.model.achievement.AchievementUserDataManager;
import com.minovex.sandbox.ui.achievement.util.StartTarget;
import com.minovex.sandbox.ui.achievement.widget.AchieveListAdapter;
import com.minovex.sandbox.ui.achievement.widget.AchievePageAdapter;
import com.minovex.sandbox.utils.anal.AchievementAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;

import threads.ThreadPools;
import achieve.AchieveCardHolder;
import achieve.AchieveGroup;
import achieve.AnalyticsTracker;

import java.util.List;
import java.util.Objects;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchievementActivity2 extends BaseActivity implements AchievePageAdapter.OnPageClickListener {

    private AchieveGoodsBaseBinding binding;
    private AchieveListAdapter adapter;
    private AchieveListLoader dataLoader;
    private StartTarget startTarget;
    /**
     * These once-only flags are per instance, so a recreated activity logs each event again.
     */
    boolean rewardLogged = false;
    boolean sourceLogged = false;
    boolean resultLogged = false;


    /**
     * Scans the groups in order and stops at the first level whose state is 1, the state that
     * onLevelClick claims. It returns that group's type as the page and the level as the position.
     * For example, groups A (states 2, 2) and B (states 2, 1) give B's type and its second level.
     * It returns null when no level qualifies.
     */
    @Nullable
    private StartTarget findStartTarget(List<AchieveGroup> aList) {
        boolean aDefined = false;
        int aPage = -1;
        int aPosition = -1;
        for (AchieveGroup group : aList) {
            if (aDefined) {
                break;
            }
            for (AchieveLevelBean bean : group.levels) {
                if (bean.state == 1) {
                    aDefined = true;
                    aPage = group.type;
                    aPosition = bean.level;
                    break;
                }
            }
        }
        if (aPage != -1) {
            return new StartTarget(aPage, aPosition);
        }
        return null;
    }

    private void loadAchievements() {
        // The loader is kept in a field so that disposeLoader can release it on back press and on
        // destroy.
        dataLoader = new AchieveListLoader();
        dataLoader.load(this::onDataLoaded);
    }

    private void onDataLoaded(List<AchieveGroup> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        if (startTarget != null) {
            // The scroll is posted 300 ms later instead of running at once, after the adapter has
            // been handed the new items.
            binding.recycler.postDelayed(this::scrollToTarget, 300);
        } else {
            // Only when the intent supplied no target does the first claimable level become the
            // target. It is stored so that scrollToTarget can read it.
            StartTarget aTarget = findStartTarget(list);
            if (aTarget != null) {
                startTarget = aTarget;
                binding.recycler.postDelayed(this::scrollToTarget, 300);
            }
        }
    }

    private void refreshOnUiThread() {
        // The refresh touches views, so it is posted to the UI thread whatever thread the claim
        // callback runs on.
        runOnUiThread(this::refreshAfterUpdate);
    }

    private void refreshAfterUpdate() {
        // Skips the refresh when the callback arrives after the activity has finished or been
        // destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        bindRewardNumbers();
        loadWonCountAsync();
    }

    private void loadWonCountAsync() {
        ThreadPools.executor.submit(this::loadWonCountText);
    }

    private void loadWonCountText() {
        // The badge total is the tracker's won count plus the compat award count from
        // AchievementUserDataManager.
        int countAchievement = AnalyticsTracker.getInstance().getWonCount() + AchievementUserDataManager.getCompatAchieveAwardCount();
        String sCount = String.valueOf(countAchievement);
        String won1 = App.application.getResources().getString(R.string.you_have_won_n_badges_1, sCount);
        String won2 = App.application.getResources().getString(R.string.you_have_won_n_badges_2);
        String prefix = won1 + " " + won2;

        // Colours the first occurrence of the count text in the combined string. For example, if
        // "7" first appears at index 12, the span covers 12 to 13.
        int index = prefix.indexOf(sCount);
        int end = index + sCount.length();

        SpannableStringBuilder spanText = new SpannableStringBuilder(prefix);
        // The colour is an opaque ARGB value, and INCLUSIVE_EXCLUSIVE keeps the span from growing
        // at its end.
        spanText.setSpan(new ForegroundColorSpan(0xFFFFF316), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The span is built on the pool thread, and only setting the text is handed to the UI
        // thread.
        runOnUiThread(() -> showWonText(spanText, countAchievement));
    }

    private void unlockBadge(AchieveLevelBean bean, int page) {
        // The claim finishes through refreshOnUiThread, while the list state is updated right away
        // below.
        AchieveRewardHelper.claimReward(page, bean, this::refreshOnUiThread);

        adapter.notifyLevelChanged(page, bean.level);
        int pos = adapter.findPosition(page);
        // A card that is not currently laid out has no holder, so only a visible card has its
        // level view updated directly.
        RecyclerView.ViewHolder holder = binding.recycler.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            ((AchieveCardHolder) holder).levelView.update();
        }
    }

    void logPageOnce() {
        if (!sourceLogged) {
            sourceLogged = true;
            // The source is "dlg" when the screen was opened with a target and "mywork" otherwise.
            String from = startTarget == null ? "mywork" : "dlg";
            AchievementAnalytics.showFrom(from);
        }
    }

    /**
     * The count passed in is the badge total, logged once as the finished count.
     */
    private void showWonText(SpannableStringBuilder spanText, int i) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        logPageOnce();
        binding.subTitle.setText(spanText);
        logResultOnce(i);
    }

    void logResultOnce(int count) {
        if (!resultLogged) {
            resultLogged = true;
            AchievementAnalytics.finishedCount(count);
        }
    }

    void logRewardOnce(AchieveReward reward) {
        if (!rewardLogged) {
            rewardLogged = true;
            AchievementAnalytics.recordCounts(reward.bomb, reward.bucket, reward.tip);
        }
    }

    private void bindRewardNumbers() {
        // The counts are read synchronously on the calling thread, which is the UI thread both in
        // onCreate and in refreshAfterUpdate.
        AchieveReward reward = AchieveRewardHelper.loadRewardCounts();
        binding.goodsBomb.setNumber(reward.bomb);
        binding.goodsBucket.setNumber(reward.bucket);
        binding.goodsTip.setNumber(reward.tip);
        logRewardOnce(reward);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AchievementActivity2.class);
        context.startActivity(intent);
    }

    public static void startWithTarget(Context context, int aPage, int aPosition) {
        Intent intent = new Intent(context, AchievementActivity2.class);
        StartTarget aTarget = new StartTarget(aPage, aPosition);
        // StartTarget travels as a Parcelable under "target", and onCreate reads it back.
        intent.putExtra("target", aTarget);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        disposeLoader();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_achieve_2);
        Intent intent = getIntent();
        if (intent != null) {
            // The value stays null when the screen was opened through start(), which adds no
            // extra.
            startTarget = intent.getParcelableExtra("target");
        }
        binding.frameBack.setOnClickListener(this::onClickBack);
        adapter = new AchieveListAdapter(this);
        RecyclerView.LayoutManager layoutManager = new SnappingLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // With no item animator, adapter updates redraw without change animations.
        binding.recycler.setItemAnimator(null);
        binding.recycler.setLayoutManager(layoutManager);
        binding.recycler.setAdapter(adapter);

        // On tablets the header, title, subtitle, item counters and back button are enlarged using
        // dimension resources.
        if (ContextUtils.isTablet(this)) {
            ViewGroup.LayoutParams lp = binding.topContainer.getLayoutParams();
            lp.height = getResources().getDimensionPixelOffset(R.dimen.s300);
            binding.topContainer.setLayoutParams(lp);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.title.getLayoutParams();
            binding.title.setTextSize(48);
            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.s20), getResources().getDimensionPixelOffset(R.dimen.s88), getResources().getDimensionPixelOffset(R.dimen.s20), 0);
            binding.subTitle.setTextSize(28);

            ConstraintLayout.LayoutParams goodsBombLayout = (ConstraintLayout.LayoutParams) binding.goodsBomb.getLayoutParams();
            ConstraintLayout.LayoutParams goodBucketLayout = (ConstraintLayout.LayoutParams) binding.goodsBucket.getLayoutParams();
            ConstraintLayout.LayoutParams goodsTipLayout = (ConstraintLayout.LayoutParams) binding.goodsTip.getLayoutParams();
            goodsBombLayout.topMargin = getResources().getDimensionPixelOffset(R.dimen.s8);
            goodBucketLayout.topMargin = getResources().getDimensionPixelOffset(R.dimen.s8);
            goodsTipLayout.topMargin = getResources().getDimensionPixelOffset(R.dimen.s8);

            binding.goodsBomb.setLayoutParams(goodsBombLayout);
            binding.goodsBucket.setLayoutParams(goodBucketLayout);
            binding.goodsTip.setLayoutParams(goodsTipLayout);

            FrameLayout.LayoutParams imgLayout = (FrameLayout.LayoutParams) binding.imgBack.getLayoutParams();
            imgLayout.height = getResources().getDimensionPixelOffset(R.dimen.s100);
            imgLayout.width = getResources().getDimensionPixelOffset(R.dimen.s100);
            imgLayout.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.s16);
            imgLayout.topMargin = getResources().getDimensionPixelOffset(R.dimen.s16);
            imgLayout.leftMargin = getResources().getDimensionPixelOffset(R.dimen.s16);
            imgLayout.rightMargin = getResources().getDimensionPixelOffset(R.dimen.s16);
            binding.imgBack.setLayoutParams(imgLayout);


        }

        // The won count is started off the UI thread first, the reward numbers bind synchronously,
        // and then the list loads. logPageOnce runs here before the posted showWonText, so the
        // later call there finds the flag already set and does nothing.
        loadWonCountAsync();
        bindRewardNumbers();
        loadAchievements();
        logPageOnce();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeLoader();
    }

    private void disposeLoader() {
        dataLoader.dispose();
    }

    private void onClickBack(View v) {
        onBackPressed();
    }

    private void scrollToTarget() {
        // Only the group's card is targeted; the position within the group stored in startTarget
        // is not used for scrolling.
        int aPosition = adapter.findPosition(startTarget.pageIndex);
        binding.recycler.smoothScrollToPosition(aPosition);
    }

    @Override
    public void onLevelClick(int i, int j) {
        // Levels for group i come from the tracker and are cast to an array; j picks the clicked
        // level. requireNonNull throws if the group has no entry.
        AchieveLevelBean[] levels = (AchieveLevelBean[]) AnalyticsTracker.getInstance().getLevels().get(i);
        Objects.requireNonNull(levels);
        AchieveLevelBean bean = levels[j];
        logBadgeClick(i, j, bean.state);
        // State 1 claims the level and posts DailyRewardRefreshEvent on the default EventBus.
        // State 0 shows what is still needed, and any other state shows the already-won message.
        if (bean.state == 1) {
            unlockBadge(bean, i);
            EventBus.getDefault().post(new DailyRewardRefreshEvent());
        } else if (bean.state == 0) {
            String needStr;
            // A count of 1 uses the plain text resource; other counts fill the format resource,
            // for example 5 into its placeholder.
            if (bean.count == 1) {
                needStr = getResources().getString(bean.info.textRes);
            } else {
                needStr = getResources().getString(bean.info.formatRes, bean.count);
            }
            String str = getResources().getString(R.string.s_to_win_badge, needStr);
            Toast toast = Toast.makeText(App.application, str, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast.makeText(App.application, R.string.you_have_won_badge, Toast.LENGTH_SHORT).show();
        }

    }

    void logBadgeClick(int aIndex, int bIndex, int cIndex) {
        AchievementAnalytics.clickAchievementCard(aIndex, bIndex, cIndex);
    }

}
