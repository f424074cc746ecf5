/*
 * A header view that sums up the daily task list by showing one chosen task. showTasks picks that
 * task and works out whether everything is claimed. showTask then switches among three layout
 * containers, and updateTaskView fills in the text, icon and progress bar for the task's concrete
 * type. Progress is first drawn at the task's latestProgress and then animated to its current
 * progress; after that, latestProgress is overwritten and the task manager is asked to sync, so
 * each gain animates only once. Every tap target opens the same detail dialog and logs a different
 * analytics label.
 */
package com.minovex.sandbox.ui.dailyreward.v2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXColorBlock;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXDaily;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXPic;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBomb;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBucket;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXHint;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics2;

import app.dailytask.DailyRewardDetailDialog;
import app.dailytask.DailyTaskManager;

import java.util.Vector;

import pl.droidsonroids.gif.GifDrawable;
import sandbox.pixel.number.coloring.book.page.art.free.R;

public class NewDailyRewardTopView extends ConstraintLayout {

    /**
     * Shared by both task states: updateTaskView always writes progress here, whichever text and
     * icon views it is given.
     */
    SeekBar progressBar;
    TextView taskContent;
    TextView progressText;
    /**
     * Prop icons for the completed and unfinished containers; showTask passes one of the two to
     * updateTaskView.
     */
    ImageView completeIcon;
    ImageView uncompleteIcon;
    /**
     * Shows either a static opened-gift image or an animated GIF, chosen in showTask.
     */
    LottieAnimationView giftView;

    /**
     * Only the XML-inflation constructors exist, and each one inflates the layout and binds the
     * children through initView.
     */
    public NewDailyRewardTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewDailyRewardTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as the root means the findViewById lookups below find this
        // view's own children.
        inflate(getContext(), R.layout.view_new_daily_reward_progress_top, this);

        progressBar = findViewById(R.id.task_progress);
        taskContent = findViewById(R.id.task_content);
        progressText = findViewById(R.id.task_progress_content);
        completeIcon = findViewById(R.id.ic_prop_complete);
        uncompleteIcon = findViewById(R.id.ic_prop_uncomplete);
        giftView = findViewById(R.id.gift);

        // The progress bar is display-only; swallow all touches.
        progressBar.setOnTouchListener((v1, event) -> true);
    }

    /**
     * The three click handlers open the same dialog and differ only in the label they log, which
     * records which container the tap came from.
     */
    private void onFinishClick(View v) {
        DailyRewardDetailDialog.showFor(getContext());
        DailyQuestAnalytics2.logLibraryDailyQuest("finish");
    }

    private void onClaimClick(View v) {
        DailyRewardDetailDialog.showFor(getContext());
        DailyQuestAnalytics2.logLibraryDailyQuest("claim");
    }

    private void onMoreClick(View v) {
        DailyRewardDetailDialog.showFor(getContext());
        DailyQuestAnalytics2.logLibraryDailyQuest("more");
    }

    /**
     * Animates from whatever the bar shows now, which updateTaskView has just set to
     * latestProgress, to progress scaled by 100, over 800 ms at constant speed; for example, 0.25
     * to 0.6 runs from 25 to 60.
     */
    private void animateProgress(float progress) {
        ProgressBar progressBar = this.progressBar;
        // Nothing animates while the bar is GONE, but callers still record the new value as shown.
        if (progressBar == null || progressBar.getVisibility() == View.GONE) {
            return;
        }

        int start = progressBar.getProgress();
        int end = (int) (progress * 100f);

        // ObjectAnimator drives the bar's setProgress through the property name "progress".
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", start, end);
        progressAnimator.setDuration(800);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * Each branch takes the same steps for its subtype: choose the finished or in-progress string
     * with the target count x, set the bar to latestProgress, animate to progress if the two
     * differ, and show a prop icon only for the three use-prop types. Any other DailyTask subtype
     * leaves the views as they were.
     */
    public void updateTaskView(DailyTask task, int level, TextView text, ImageView iconView,
                               boolean isComplete) {
        if (task instanceof FinishXPic) {
            FinishXPic finishXPic = (FinishXPic) task;
            if (isComplete) {
                text.setText(getContext().getString(R.string.finish_x_pic_end, String.valueOf(finishXPic.x)));
            } else {
                text.setText(getContext().getString(R.string.finish_x_pic, String.valueOf(finishXPic.x)));
            }
            // The fraction is scaled by 100 and the int cast truncates, so 0.456 shows as 45.
            progressBar.setProgress((int) (task.latestProgress * 100f));
            if (finishXPic.latestProgress != finishXPic.progress) {
                animateProgress(finishXPic.progress);
                // Recording the shown value and syncing makes the next call start from the new
                // value and skip the animation.
                finishXPic.latestProgress = finishXPic.progress;
                DailyTaskManager.getInstance().syncLatestProgress();
            }
            iconView.setVisibility(GONE);
        } else if (task instanceof FinishXColorBlock) {
            FinishXColorBlock colorBlock = (FinishXColorBlock) task;
            if (isComplete) {
                text.setText(getContext().getString(R.string.finish_x_block_end, String.valueOf(colorBlock.x)));
            } else {
                text.setText(getContext().getString(R.string.finish_x_block, String.valueOf(colorBlock.x)));
            }
            progressBar.setProgress((int) (task.latestProgress * 100f));
            if (colorBlock.latestProgress != colorBlock.progress) {
                animateProgress(colorBlock.progress);
                colorBlock.latestProgress = colorBlock.progress;
                DailyTaskManager.getInstance().syncLatestProgress();
            }
            iconView.setVisibility(GONE);
        } else if (task instanceof FinishXDaily) {
            FinishXDaily daily = (FinishXDaily) task;
            if (isComplete) {
                text.setText(getContext().getString(R.string.finish_x_daily_pic_end, String.valueOf(daily.x)));
            } else {
                text.setText(getContext().getString(R.string.finish_x_daily_pic, String.valueOf(daily.x)));
            }
            progressBar.setProgress((int) (task.latestProgress * 100f));
            if (daily.latestProgress != daily.progress) {
                animateProgress(daily.progress);
                daily.latestProgress = daily.progress;
                DailyTaskManager.getInstance().syncLatestProgress();
            }
            iconView.setVisibility(GONE);
        } else if (task instanceof UseXBomb) {
            UseXBomb bomb = (UseXBomb) task;
            if (isComplete) {
                // The three use-prop tasks share one string pair and differ only in their icon.
                text.setText(getContext().getString(R.string.use_x_prop_end, String.valueOf(bomb.x)));
            } else {
                text.setText(getContext().getString(R.string.use_x_prop, String.valueOf(bomb.x)));
            }
            progressBar.setProgress((int) (task.latestProgress * 100f));
            if (bomb.latestProgress != bomb.progress) {
                animateProgress(bomb.progress);
                bomb.latestProgress = bomb.progress;
                DailyTaskManager.getInstance().syncLatestProgress();
            }
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.ic_bomb_check);
        } else if (task instanceof UseXBucket) {
            UseXBucket bucket = (UseXBucket) task;
            if (isComplete) {
                text.setText(getContext().getString(R.string.use_x_prop_end, String.valueOf(bucket.x)));
            } else {
                text.setText(getContext().getString(R.string.use_x_prop, String.valueOf(bucket.x)));
            }
            progressBar.setProgress((int) (task.latestProgress * 100f));
            if (bucket.latestProgress != bucket.progress) {
                animateProgress(bucket.progress);
                bucket.latestProgress = bucket.progress;
                DailyTaskManager.getInstance().syncLatestProgress();
            }
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.icon_bucket_right);
        } else if (task instanceof UseXHint) {
            UseXHint hint = (UseXHint) task;
            if (isComplete) {
                text.setText(getContext().getString(R.string.use_x_prop_end, String.valueOf(hint.x)));
            } else {
                text.setText(getContext().getString(R.string.use_x_prop, String.valueOf(hint.x)));
            }
            progressBar.setProgress((int) (task.latestProgress * 100f));
            if (hint.latestProgress != hint.progress) {
                animateProgress(hint.progress);
                hint.latestProgress = hint.progress;
                DailyTaskManager.getInstance().syncLatestProgress();
            }
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.ic_hint);
        }
    }

    /**
     * Chooses the single task to display. A complete but unclaimed task wins over all others: it
     * replaces a claimed target or one with an earlier completeTime, and no incomplete task can
     * replace it. Otherwise, an incomplete task replaces a claimed target, and between two
     * incomplete tasks the higher progress wins. allComplete stays true only if every task is
     * complete and claimed.
     */
    public void showTasks(Vector<DailyTask> tasks) {
        boolean allComplete = true;
        DailyTask targetTask = null;
        // For example, with claimed A, then incomplete B at 0.3 and C at 0.6: B replaces A, then C
        // replaces B, so C is shown.
        for (DailyTask task : tasks) {
            if (targetTask == null) {
                targetTask = task;
            }

            if (task.isComplete) {
                if (!task.isReceived) {
                    allComplete = false;
                    if (targetTask.isReceived || targetTask.completeTime < task.completeTime) {
                        targetTask = task;
                    }
                }
            } else {
                allComplete = false;

                // 第一个不完整的
                if (targetTask.isReceived && !task.isComplete) {
                    targetTask = task;
                }

                // 进度不一样选快完成的
                if (!targetTask.isComplete && !task.isComplete) {
                    if (targetTask.progress < task.progress) {
                        targetTask = task;
                    }
                }
            }
        }
        // For an empty list the loop never runs, so allComplete stays true, targetTask is null and
        // indexOf returns -1; showTask returns before it touches the task.
        showTask(targetTask, tasks.indexOf(targetTask), allComplete);
    }

    /**
     * Exactly one of the three containers is left visible, and click listeners are set again on
     * each call, replacing the earlier ones.
     */
    public void showTask(DailyTask task, int level, boolean allComplete) {
        if (allComplete) {
            findViewById(R.id.completed_view).setVisibility(GONE);
            findViewById(R.id.unfinish_view).setVisibility(GONE);
            findViewById(R.id.all_completed_view).setVisibility(VISIBLE);
            findViewById(R.id.reward_entrance_all).setOnClickListener(this::onFinishClick);
            return;
        }

        if (task.isComplete) {
            findViewById(R.id.completed_view).setVisibility(VISIBLE);
            findViewById(R.id.unfinish_view).setVisibility(GONE);
            findViewById(R.id.all_completed_view).setVisibility(GONE);
            updateTaskView(task, level, taskContent, completeIcon, task.isComplete);
            String imgName;
            if (task.isReceived) {
                // The drawable is found by a name built from taskLevel: level 2 gives
                // icon_gift_level_2_open when claimed, and icon_gift_level_2, played as a GIF,
                // when not.
                imgName = "icon_gift_level_" + task.taskLevel + "_open";
                // getIdentifier returns 0 when no drawable has that name.
                int id = getContext().getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
                giftView.setImageResource(id);
            } else {
                imgName = "icon_gift_level_" + task.taskLevel;
                int id = getContext().getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
                GifDrawable drawable = GifDrawable.createFromResource(getContext().getResources(), id);
                giftView.setImageDrawable(drawable);
            }
            findViewById(R.id.btn_view).setOnClickListener(this::onClaimClick);

        } else {
            findViewById(R.id.unfinish_view).setVisibility(VISIBLE);
            findViewById(R.id.completed_view).setVisibility(GONE);
            findViewById(R.id.all_completed_view).setVisibility(GONE);
            // The unfinished container shows its text in progressText rather than taskContent.
            updateTaskView(task, level, progressText, uncompleteIcon, task.isComplete);
            findViewById(R.id.reward_entrance).setOnClickListener(this::onMoreClick);
        }
    }
}
