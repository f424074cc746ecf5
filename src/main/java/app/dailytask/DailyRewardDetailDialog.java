/*
 * Displays the three daily tasks from DailyTaskManager as gift icons with progress bars and text,
 * plus lucky wheel, achievement and badge entries with counters. onCreate inflates the layout, and
 * bindViews looks up the views, fills the counters and binds the tasks. show registers the dialog
 * with EventBus and dismiss unregisters it; each DailyRewardRefreshEvent received in between
 * redraws the counters. Tapping a completed, unclaimed gift opens DailyRewardClaimDialog, marks
 * the task received through DailyTaskManager and swaps in the open gift icon. An A/B flag decides
 * whether the badge or the wheel and achievement entries are visible.
 */
package app.dailytask;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.DailyRewardRefreshEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.achievement.AchievementActivity2;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.turn.TurntableDialog;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXColorBlock;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXDaily;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXPic;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBomb;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBucket;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXHint;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics2;

import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import achieve.AnalyticsTracker;

public class DailyRewardDetailDialog extends Dialog {
    /**
     * Views for the three task rows, suffixed 1 to 3, which bindTasks pairs with tasks 0 to 2.
     */
    ImageView propIcon1;
    ImageView propIcon2;
    ImageView propIcon3;
    LottieAnimationView task1Gift;
    LottieAnimationView task2Gift;
    LottieAnimationView task3Gift;
    TextView task1ProgressContent;
    TextView task2ProgressContent;
    TextView task3ProgressContent;
    TextView task1ProgressText;
    TextView task2ProgressText;
    TextView task3ProgressText;
    SeekBar task1Progress;
    SeekBar task2Progress;
    SeekBar task3Progress;
    TextView achievementPoint;
    TextView luckWheelPoint;

    /**
     * Whole task rows and entry buttons; badgePoint shows the unclaimed achievement count on the
     * badge.
     */
    View task1;
    View task2;
    View task3;
    View achievement;
    View luckWheel;
    View btnBadge;
    TextView badgePoint;

    /**
     * Colours the first occurrence of pick in raw pink and leaves the rest unchanged. Callers pass
     * "(cur/x)" with pick equal to cur, which starts at index 1, so the first match is always the
     * current count: for "(1/10)" and "1", start 1 and end 2 colour only the leading 1.
     */
    private SpannableStringBuilder highlightSpan(String raw, String pick) {
        SpannableStringBuilder spanString = new SpannableStringBuilder(raw);
        int start = raw.indexOf(pick);
        int end = start + pick.length();
        if (start != -1 && end <= raw.length()) {
            spanString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FB6AC6")),
                    start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spanString;
    }

    /**
     * Must run after setContentView. Every view, including the badge and counter views, is found
     * before refreshPoints and bindTasks write to them.
     */
    private void bindViews() {
        task1Gift = findViewById(R.id.task1_gift);
        task2Gift = findViewById(R.id.task2_gift);
        task3Gift = findViewById(R.id.task3_gift);

        task1ProgressContent = findViewById(R.id.task1_progress_content);
        task2ProgressContent = findViewById(R.id.task2_progress_content);
        task3ProgressContent = findViewById(R.id.task3_progress_content);

        propIcon1 = findViewById(R.id.ic_prop_1);
        propIcon2 = findViewById(R.id.ic_prop_2);
        propIcon3 = findViewById(R.id.ic_prop_3);
        achievementPoint = findViewById(R.id.achievement_point);
        luckWheelPoint = findViewById(R.id.luck_wheel_point);

        task1Progress = findViewById(R.id.task1_progress);
        task2Progress = findViewById(R.id.task2_progress);
        task3Progress = findViewById(R.id.task3_progress);

        task1ProgressText = findViewById(R.id.task1_progress_text);
        task2ProgressText = findViewById(R.id.task2_progress_text);
        task3ProgressText = findViewById(R.id.task3_progress_text);

        task1 = findViewById(R.id.task1);
        task2 = findViewById(R.id.task2);
        task3 = findViewById(R.id.task3);

        luckWheel = findViewById(R.id.luck_wheel);
        achievement = findViewById(R.id.achievement);

        // Every touch is consumed, so the seek bars show progress but cannot be dragged.
        task1Progress.setOnTouchListener((view, motionEvent) -> ignoreTaskOneTouch(view, motionEvent));
        task2Progress.setOnTouchListener((view, motionEvent) -> ignoreTaskTwoTouch(view, motionEvent));
        task3Progress.setOnTouchListener((view, motionEvent) -> ignoreTaskThreeTouch(view, motionEvent));

        btnBadge = findViewById(R.id.btn_badge);
        badgePoint = findViewById(R.id.badge_point);

        refreshPoints();

        findViewById(com.smaato.sdk.R.id.close).setOnClickListener(view -> onCloseClick(view));
        // Reads the shared task list; bindTasks needs at least three entries.
        bindTasks(DailyTaskManager.getInstance().tasks);
    }

    private static boolean ignoreTaskOneTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private static boolean ignoreTaskTwoTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private static boolean ignoreTaskThreeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private void onCloseClick(View view) {
        dismiss();
        DailyQuestAnalytics2.logClose();
    }

    /**
     * Opens the claim dialog, which grants the reward, then marks the task received and stores it
     * at its slot index through DailyTaskManager. The gift switches to its open icon and is
     * disabled so it cannot be claimed twice.
     */
    private void onGiftClick(final DailyTask task,
                             final int index,
                             final LottieAnimationView giftView,
                             View view) {
        DailyRewardClaimDialog dialog = new DailyRewardClaimDialog(getContext(), task);
        dialog.show();
        task.isReceived = true;
        DailyTaskManager.getInstance().replaceTask(task, index);

        int res = getContext().getResources().getIdentifier("icon_gift_level_" + task.taskLevel + "_open",
                "drawable",
                getContext().getPackageName());
        giftView.setImageResource(res);
        giftView.setEnabled(false);

        // The analytics label depends on task type and target; for example FinishXPic with x 3
        // logs "3_pic", and targets not listed here log nothing.
        if (task instanceof FinishXPic) {
            FinishXPic finishXPicTask = (FinishXPic) task;
            if (finishXPicTask.x == 2) {  //2_pic
                DailyQuestAnalytics2.logClickClaim("2_pic");
            }
            if (finishXPicTask.x == 3) {  //3_pic
                DailyQuestAnalytics2.logClickClaim("3_pic");
            }
            if (finishXPicTask.x == 6) {  //6_pic
                DailyQuestAnalytics2.logClickClaim("6_pic");
            }
        } else if (task instanceof FinishXDaily) {
            FinishXDaily finishXDailyTask = (FinishXDaily) task;
            if (finishXDailyTask.x == 1) { //daily_pic
                DailyQuestAnalytics2.logClickClaim("daily_pic");
            }
        } else if (task instanceof FinishXColorBlock) {
            // Color-block tasks log "squares" whatever their target.
            DailyQuestAnalytics2.logClickClaim("squares");
        } else if (task instanceof UseXHint) {  //2_hint
            UseXHint useXHintTask = (UseXHint) task;
            if (useXHintTask.x == 2) {
                DailyQuestAnalytics2.logClickClaim("2_hint");
            }
        } else if (task instanceof UseXBucket) {  // 2_bucket
            UseXBucket useXBucketTask = (UseXBucket) task;
            if (useXBucketTask.x == 2) {
                DailyQuestAnalytics2.logClickClaim("2_bucket");
            }
        } else if (task instanceof UseXBomb) { //2_bomb
            UseXBomb useXBombTask = (UseXBomb) task;
            if (useXBombTask.x == 2) {
                DailyQuestAnalytics2.logClickClaim("2_bomb");
            }
        }
    }

    private void onTurntableClick(View view) {
        TurntableDialog dialog = new TurntableDialog(getContext());
        dialog.show();
        DailyQuestAnalytics2.logClickLuckyWheel();
    }

    private void onAchievementClick(View view) {
        AchievementActivity2.start(getContext());
        DailyQuestAnalytics2.logClickAchievement();
    }

    /**
     * Same action as onAchievementClick; the badge replaces the achievement entry when the
     * turntable flag is off.
     */
    private void onBadgeClick(View view) {
        AchievementActivity2.start(getContext());
        DailyQuestAnalytics2.logClickAchievement();
    }

    /**
     * Draws one task row in one of three gift states. A claimed task shows the open icon with no
     * listener; a complete but unclaimed task shows an animated GIF that claims on tap; an
     * incomplete task shows the closed icon. The first matching task type then sets the
     * description, sets the bar's max to the target x and its progress to the current count, and
     * shows the prop icon only for use-a-prop tasks. A task of none of these types leaves the text
     * and bar as they were.
     */
    private void bindTask(final DailyTask taskData,
                          final int index,
                          final LottieAnimationView giftView,
                          final TextView progressContent,
                          final ImageView propIcon,
                          final ProgressBar progressBar,
                          final TextView progressText) {
        if (taskData.isComplete) {
            if (taskData.isReceived) {
                int res = getContext().getResources().getIdentifier("icon_gift_level_" + taskData.taskLevel + "_open",
                        "drawable",
                        getContext().getPackageName());
                giftView.setImageResource(res);
            } else {
                int res = getContext().getResources().getIdentifier("icon_gift_level_" + taskData.taskLevel,
                        "drawable",
                        getContext().getPackageName());

                // Same resource name as the incomplete state, but decoded as a GIF so it animates.
                GifDrawable gifDrawable = GifDrawable.createFromResource(getContext().getResources(), res);

                giftView.setImageDrawable(gifDrawable);
                giftView.setOnClickListener(view -> onGiftClick(taskData, index, giftView, view));
            }
        } else {
            int res = getContext().getResources().getIdentifier("icon_gift_level_" + taskData.taskLevel,
                    "drawable",
                    getContext().getPackageName());
            giftView.setImageResource(res);
        }

        // Completed tasks show the finished label in pink; others show "(cur/x)", for example
        // "(2/6)" with the 2 highlighted.
        if (taskData instanceof FinishXPic) {
            FinishXPic finishXPic = (FinishXPic) taskData;
            progressContent.setText(getContext().getString(R.string.finish_x_pic, String.valueOf(finishXPic.x)));
            progressBar.setMax(finishXPic.x);
            progressBar.setProgress(finishXPic.curPics);
            propIcon.setVisibility(View.GONE);
            if (taskData.isComplete) {
                progressText.setText(R.string.finished);
                progressText.setTextColor(Color.parseColor("#FB6AC5"));
            } else {
                progressText.setText(highlightSpan(
                        "(" + finishXPic.curPics + "/" + finishXPic.x + ")",
                        String.valueOf(finishXPic.curPics)));
            }
        } else if (taskData instanceof FinishXColorBlock) {
            FinishXColorBlock finishXColorBlock = (FinishXColorBlock) taskData;
            progressContent.setText(getContext().getString(R.string.finish_x_block, String.valueOf(finishXColorBlock.x)));
            progressBar.setMax(finishXColorBlock.x);
            progressBar.setProgress(finishXColorBlock.curColorBlocks);
            propIcon.setVisibility(View.GONE);
            if (taskData.isComplete) {
                progressText.setText(R.string.finished);
                progressText.setTextColor(Color.parseColor("#FB6AC5"));
            } else {
                progressText.setText(highlightSpan(
                        "(" + finishXColorBlock.curColorBlocks + "/" + finishXColorBlock.x + ")",
                        String.valueOf(finishXColorBlock.curColorBlocks)));
            }
        } else if (taskData instanceof FinishXDaily) {
            FinishXDaily finishDaily = (FinishXDaily) taskData;
            progressContent.setText(getContext().getString(R.string.finish_x_daily_pic, String.valueOf(finishDaily.x)));
            progressBar.setMax(finishDaily.x);
            progressBar.setProgress(finishDaily.curPics);
            propIcon.setVisibility(View.GONE);
            if (taskData.isComplete) {
                progressText.setText(R.string.finished);
                progressText.setTextColor(Color.parseColor("#FB6AC5"));
            } else {
                progressText.setText(highlightSpan(
                        "(" + finishDaily.curPics + "/" + finishDaily.x + ")",
                        String.valueOf(finishDaily.curPics)));
            }
        } else if (taskData instanceof UseXBomb) {
            // The three use-a-prop branches share the use_x_prop text and differ only in the
            // counter field and icon.
            final UseXBomb useXBombTask = (UseXBomb) taskData;
            progressContent.setText(getContext().getString(R.string.use_x_prop, String.valueOf(useXBombTask.x)));
            progressBar.setMax(useXBombTask.x);
            progressBar.setProgress(useXBombTask.curBombs);
            propIcon.setVisibility(View.VISIBLE);
            propIcon.setImageResource(R.drawable.ic_bomb_check);
            if (taskData.isComplete) {
                progressText.setText(R.string.finished);
                progressText.setTextColor(Color.parseColor("#FB6AC5"));
            } else {
                progressText.setText(highlightSpan(
                        "(" + useXBombTask.curBombs + "/" + useXBombTask.x + ")",
                        String.valueOf(useXBombTask.curBombs)));
            }
        } else if (taskData instanceof UseXBucket) {
            final UseXBucket useXBucketTask = (UseXBucket) taskData;
            progressContent.setText(getContext().getString(R.string.use_x_prop, String.valueOf(useXBucketTask.x)));
            progressBar.setMax(useXBucketTask.x);
            progressBar.setProgress(useXBucketTask.curBuckets);
            propIcon.setVisibility(View.VISIBLE);
            propIcon.setImageResource(R.drawable.icon_bucket_right);
            if (taskData.isComplete) {
                progressText.setText(R.string.finished);
                progressText.setTextColor(Color.parseColor("#FB6AC5"));
            } else {
                progressText.setText(highlightSpan(
                        "(" + useXBucketTask.curBuckets + "/" + useXBucketTask.x + ")",
                        String.valueOf(useXBucketTask.curBuckets)));
            }
        } else if (taskData instanceof UseXHint) {
            final UseXHint useXHintTask = (UseXHint) taskData;
            progressContent.setText(getContext().getString(R.string.use_x_prop, String.valueOf(useXHintTask.x)));
            progressBar.setMax(useXHintTask.x);
            progressBar.setProgress(useXHintTask.curHints);
            propIcon.setVisibility(View.VISIBLE);
            propIcon.setImageResource(R.drawable.ic_hint);
            if (taskData.isComplete) {
                progressText.setText(R.string.finished);
                progressText.setTextColor(Color.parseColor("#FB6AC5"));
            } else {
                progressText.setText(highlightSpan(
                        "(" + useXHintTask.curHints + "/" + useXHintTask.x + ")",
                        String.valueOf(useXHintTask.curHints)));
            }
        }
    }

    /**
     * Builds and shows the dialog in one call.
     */
    public static void showFor(Context context) {
        DailyRewardDetailDialog dialog = new DailyRewardDetailDialog(context);
        dialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistered after super.dismiss to pair with the registration in show; EventBus rejects
        // a second registration of a subscriber that is still registered.
        EventBus.getDefault().unregister(this);
    }

    public DailyRewardDetailDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_daily_reward_detail);
        bindViews();
    }

    @Override
    public void show() {
        super.show();
        // Registration follows super.show, so refresh events arrive only from that point until
        // dismiss.
        EventBus.getDefault().register(this);
        DailyQuestAnalytics2.logShow();
    }

    /**
     * Binds tasks 0, 1 and 2 to rows 1, 2 and 3, so a list with fewer than three tasks makes
     * Vector.get throw. The turntable flag shows either the wheel and achievement entries or the
     * badge alone, but click listeners are set on all three.
     */
    public void bindTasks(Vector<DailyTask> tasks) {
        bindTask(tasks.get(0), 0, task1Gift, task1ProgressContent, propIcon1, task1Progress, task1ProgressText);
        bindTask(tasks.get(1), 1, task2Gift, task2ProgressContent, propIcon2, task2Progress, task2ProgressText);
        bindTask(tasks.get(2), 2, task3Gift, task3ProgressContent, propIcon3, task3Progress, task3ProgressText);
        if (BitColorABTestManager.getInstance().turntable()) {
            btnBadge.setVisibility(View.GONE);
            luckWheel.setVisibility(View.VISIBLE);
            achievement.setVisibility(View.VISIBLE);
        } else {
            btnBadge.setVisibility(View.VISIBLE);
            luckWheel.setVisibility(View.GONE);
            achievement.setVisibility(View.GONE);
        }
        luckWheel.setOnClickListener(view -> onTurntableClick(view));
        achievement.setOnClickListener(view -> onAchievementClick(view));
        btnBadge.setOnClickListener(view -> onBadgeClick(view));
    }

    public void refreshPoints() {
        // The wheel dot shows until the claimed_t preference is true, so it also shows when the
        // key is absent.
        if (!DailyRewardManager.getInstance().prefs.getBoolean("claimed_t", false)) {
            luckWheelPoint.setVisibility(View.VISIBLE);
        } else {
            luckWheelPoint.setVisibility(View.GONE);
        }
        // Any nonzero count, for example 4, is written to both the achievement counter and the
        // badge; zero hides both.
        int cPoints = AnalyticsTracker.getInstance().getUnclaimedCount();
        if (cPoints != 0) {
            achievementPoint.setVisibility(View.VISIBLE);
            achievementPoint.setText(String.valueOf(cPoints));
            badgePoint.setText(String.valueOf(String.valueOf(cPoints)));
            badgePoint.setVisibility(View.VISIBLE);
        } else {
            achievementPoint.setVisibility(View.GONE);
            badgePoint.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread, so refreshPoints can update views directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewDailyRewardDetailEvent(DailyRewardRefreshEvent event) {
        refreshPoints();
    }
}
