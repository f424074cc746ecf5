/*
 * Side-docked daily-task entry panel. bind picks one task to feature, sets the looping gift
 * animation from the claim state, and hands the task to the embedded progress view. When any
 * task's progress differs from its latest progress, the panel slides in, animates the bar, waits
 * hideDelay, slides out, and asks DailyTaskManager to sync progress. A tap opens the reward detail
 * dialog and logs analytics. isLeft selects which offset is used as the hidden position.
 */
package com.minovex.sandbox.ui.dailyreward.v2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics2;

import app.dailytask.DailyRewardDetailDialog;
import app.dailytask.DailyTaskManager;

import java.util.Vector;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class NewDailyRewardEntryView extends ConstraintLayout {

    public NewDailyRewardProgressView progressView;
    public LottieAnimationView lottieView;
    public View dailyBg;

    /**
     * Pixel offsets read from dimension resources. A right panel hides at hiddenTranslation and a
     * left panel hides at hiddenTranslation − shownTranslation; both show at 0.
     */
    public float hiddenTranslation;
    public float shownTranslation;
    /**
     * Milliseconds the panel stays shown after sliding in before it slides out.
     */
    public long hideDelay = 3000;

    public NewDailyRewardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewDailyRewardEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view and reads both offsets. Both must be set before bind or
     * the slide animators read them.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_new_daily_reward_entry, this);
        progressView = findViewById(R.id.progress_view);
        lottieView = findViewById(R.id.reward_image);
        dailyBg = findViewById(R.id.daily_bg);
        hiddenTranslation = getContext().getResources().getDimensionPixelOffset(R.dimen.s301);
        shownTranslation = getContext().getResources().getDimensionPixelOffset(R.dimen.s90);
    }


    /**
     * Left entries log an extra library-click event before the general progress-click event.
     */
    private void onEntryClick(boolean left, View view) {
        DailyRewardDetailDialog.showFor(getContext());
        if (left) {
            DailyQuestAnalytics2.logLibraryClickDailyQuest();
        }
        DailyQuestAnalytics2.logProgressClick();
    }

    private void playRewardAnimation(DailyTask task,
                                     boolean hasClaimableTask,
                                     boolean isLeft,
                                     boolean withAnim) {
        // Only a complete but unreceived task gets the completed layout; a received task is bound
        // as unfinished.
        if (task.isComplete && !task.isReceived) {
            progressView.bindTask(true, task);
        } else {
            progressView.bindTask(false, task);
        }
        // Timeline: a 500 ms delay, a 500 ms slide-in, hideDelay (3000 ms by default), then a 500
        // ms slide-out, about 4.5 s in all. Nothing moves when withAnim is false.
        if (withAnim) {
            final Animator show = createSlideInAnimator(isLeft);
            show.addListener(new Animator.AnimatorListener() { //进度条开始动画
                @Override
                public void onAnimationStart(Animator animator) {
                    dailyBg.setVisibility(VISIBLE);
                    DailyQuestAnalytics2.logProgressShow();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // bindTask left the bar at latestProgress*100; this animates it on to
                    // progress*100.
                    if (!task.isComplete) {
                        ObjectAnimator progressAnim = progressView.createProgressAnimator(task.progress);
                        progressAnim.start();
                    }

                    //几秒后自动收回去
                    Animator hideA = createSlideOutAnimator(isLeft);
                    hideA.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            DailyQuestAnalytics2.logProgressClose();
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Hiding the background after the slide-out undoes the VISIBLE set at
                            // slide-in.
                            NewDailyRewardEntryView.this.dailyBg.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    hideA.setStartDelay(hideDelay);
                    hideA.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            show.setStartDelay(500);
            show.start();

            // Runs only on the animated path, right after the slide-in is scheduled rather than
            // when it ends.
            DailyTaskManager.getInstance().syncLatestProgress();
        }
    }

    /**
     * Linear 500 ms slide from the hidden offset to 0. With offsets of, say, 300 and 90 pixels, a
     * left panel starts at 210 and a right panel starts at 300.
     */
    public Animator createSlideInAnimator(boolean isLeft) {
        Animator show = ObjectAnimator.ofFloat(this, "translationX", new float[] {isLeft ? (hiddenTranslation - shownTranslation) : hiddenTranslation, 0});
        show.setDuration(500);
        show.setInterpolator(new LinearInterpolator());
        return show;
    }

    /**
     * The reverse of the slide-in: from 0 back to the same hidden offset.
     */
    public Animator createSlideOutAnimator(boolean isLeft) {
        Animator hideA = ObjectAnimator.ofFloat(this, "translationX", new float[] {0, isLeft ? (hiddenTranslation - shownTranslation) : hiddenTranslation});
        hideA.setDuration(500);
        hideA.setInterpolator(new LinearInterpolator());
        return hideA;
    }

    /**
     * Expects at least one task: with an empty list focusTask stays null and is still passed on.
     * The panel is first snapped to its hidden offset so a later slide-in starts from there.
     */
    public void bind(Vector<DailyTask> dailyTasks, boolean isLeft) {
        setOnClickListener(v -> onEntryClick(isLeft, v)); //点击逻辑

        if (isLeft) {
            setTranslationX(hiddenTranslation - shownTranslation);
        } else {
            setTranslationX(hiddenTranslation);
        }
        DailyTask focusTask = null;
        boolean hasClaimableTask = false;
        boolean progressBySub = false;
        boolean allCompleted = true;
        // The first task is the initial focus. For example, with A received, B unfinished at 0.4
        // and C unfinished at 0.7, B replaces A because A is received, then C replaces B for its
        // higher progress.
        for (DailyTask dailyTask : dailyTasks) {
            if (focusTask == null) {
                focusTask = dailyTask;

            }

            // Checked before the received skip, so even a claimed task can switch on the
            // animation.
            if (dailyTask.progress != dailyTask.latestProgress) {
                progressBySub = true;
            }

            if (dailyTask.isComplete) {
                if (dailyTask.isReceived) {
                    continue;
                } else {
                    allCompleted = false;
                    hasClaimableTask = true;
                    // A claimable task takes the focus from a received one, or from one whose
                    // completeTime is earlier.
                    if (focusTask.isReceived || focusTask.completeTime < dailyTask.completeTime) {
                        focusTask = dailyTask;
                    }
                }
            } else {
                /**
                 * 如果没领取的关卡加我这个进行中关卡就看我这个
                 */
                if (focusTask.isReceived && !dailyTask.isComplete) {
                    focusTask = dailyTask;
                }

                /**
                 * 其它所有都是进图中的情况
                 *
                 * 有多个进行中任务
                 * 先展示进度高的
                 */
                if (!focusTask.isComplete && !dailyTask.isComplete && focusTask.progress < dailyTask.progress) {
                    focusTask = dailyTask;
                }
                // allCompleted stays true only if every task is complete and received.
                allCompleted = false;
            }
        }

        updateLottie(hasClaimableTask, allCompleted);
        playRewardAnimation(focusTask, hasClaimableTask, isLeft, progressBySub);

    }

    /**
     * Claimable wins over all-completed; otherwise the cannot-claim animation is used. The
     * background is hidden here so it appears only when a slide-in starts.
     */
    public void updateLottie(boolean hasClaimableTask, boolean allCompleted) {
        dailyBg.setVisibility(View.INVISIBLE);
        if (hasClaimableTask) {
            lottieView.setAnimation("lot/daily_reward_can_claim/data.json");
            lottieView.setImageAssetsFolder("lot/daily_reward_can_claim/images");
        } else if (allCompleted) {
            lottieView.setAnimation("lot/daily_reward_claimed/data.json");
            lottieView.setImageAssetsFolder("lot/daily_reward_claimed/images");
        } else {
            lottieView.setAnimation("lot/daily_reward_cannot_claim/data.json");
            lottieView.setImageAssetsFolder("lot/daily_reward_cannot_claim/images");
        }
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.playAnimation();
    }

}
