/*
 * Renders one daily task in one of two layouts. The completed layout has an animated GIF gift and
 * an end-of-task message. The unfinished layout has a static gift image, a goal message, a
 * progress bar and a "(current/goal)" count with the current number coloured. bindTask picks the
 * layout and fills it by task subclass, and createProgressAnimator lets the entry view move the
 * bar afterward. The bar ignores touches, so only task data changes it.
 */
package com.minovex.sandbox.ui.dailyreward.v2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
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

import pl.droidsonroids.gif.GifDrawable;
import sandbox.pixel.number.coloring.book.page.art.free.R;

public class NewDailyRewardProgressView extends ConstraintLayout {

    /**
     * Prop icons, shown only for the use-a-prop task kinds.
     */
    private ImageView completeIcon;
    private ImageView uncompleteIcon;
    private TextView taskContentView;
    private TextView taskProgressView;
    private SeekBar progressBar;

    /**
     * The two alternative layouts; bindTask leaves exactly one of them visible.
     */
    private View completedView;
    private View unfinishView;

    private TextView progressText;

    /**
     * The static gift is used in the unfinished layout and the GIF gift in the completed one.
     */
    private ImageView giftIconStatic;
    private LottieAnimationView giftView;

    public NewDailyRewardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewDailyRewardProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Colours the first match of keyword, or returns the plain text if it is absent. Because each
     * count starts with "(" and then the current number, the first match is that number: in
     * "(2/12)" only index 1 is coloured, not the 2 in 12.
     */
    private SpannableStringBuilder highlightText(String s, String keyword) {
        SpannableStringBuilder ss = new SpannableStringBuilder(s);
        int indexs = s.indexOf(keyword);
        int indexe = indexs + keyword.length();
        if (indexs != -1 && indexe <= s.length()) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FB6AC6")),
                    indexs,
                    indexe,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_new_daily_reward_progress_small, this);
        taskContentView = findViewById(R.id.task_content);
        taskProgressView = findViewById(R.id.task_progress_content);
        progressBar = findViewById(R.id.task_progress);

        completedView = findViewById(R.id.completed_view);
        unfinishView = findViewById(R.id.unfinish_view);

        completeIcon = findViewById(R.id.ic_prop_complete);
        uncompleteIcon = findViewById(R.id.ic_prop_uncomplete);
        progressText = findViewById(R.id.progress_text);

        giftIconStatic = findViewById(R.id.ic_gift);
        giftView = findViewById(R.id.gift);

        // block user dragging of the progress bar
        progressBar.setOnTouchListener((v, event) -> true);
    }

    /**
     * Runs for 800 ms from the bar's present value to 100*progress truncated, so 0.657 gives 65.
     * Returns null when the bar is missing or GONE.
     */
    public ObjectAnimator createProgressAnimator(float progress) {
        ObjectAnimator progressAnim = null;
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressAnim = ObjectAnimator.ofInt(progressBar,
                    "progress",
                    new int[]{progressBar.getProgress(), (int) (100 * progress)});
            progressAnim.setDuration(800);
            progressAnim.setInterpolator(new LinearInterpolator());
        }
        return progressAnim;
    }

    /**
     * The isComplete argument picks the layout, not task.isComplete. The gift is looked up by name
     * from taskLevel, so level 2 uses icon_gift_level_2, and getIdentifier returns 0 for a name
     * that does not exist. A task matching none of the listed subclasses only gets its layout and
     * gift updated; its text, icons and bar keep their previous values.
     */
    public void bindTask(boolean isComplete, DailyTask task) {
        if (isComplete) {
            completedView.setVisibility(VISIBLE);
            unfinishView.setVisibility(GONE);
            int gifResId = getContext().getResources().getIdentifier("icon_gift_level_" + task.taskLevel,
                    "drawable",
                    getContext().getPackageName());
            GifDrawable gifFromResource = GifDrawable.createFromResource(getContext().getResources(), gifResId);
            giftView.setImageDrawable(gifFromResource);


            // Finish-type tasks hide the prop icon, while use-type tasks show the icon of their
            // prop next to the end message.
            if (task instanceof FinishXPic) {
                completeIcon.setVisibility(GONE);
                taskContentView.setText(getContext().getString(R.string.finish_x_pic_end, String.valueOf(((FinishXPic) task).x)));
            } else if (task instanceof FinishXDaily) {
                completeIcon.setVisibility(GONE);
                taskContentView.setText(getContext().getString(R.string.finish_x_daily_pic_end, String.valueOf(((FinishXDaily) task).x)));
            } else if (task instanceof FinishXColorBlock) {
                completeIcon.setVisibility(GONE);
                taskContentView.setText(getContext().getString(R.string.finish_x_block_end, String.valueOf(((FinishXColorBlock) task).x)));
            } else if (task instanceof UseXBomb) {
                completeIcon.setVisibility(VISIBLE);
                completeIcon.setImageResource(R.drawable.ic_bomb_check);
                taskContentView.setText(getContext().getString(R.string.use_x_prop_end, String.valueOf(((UseXBomb) task).x)));
            } else if (task instanceof UseXHint) {
                completeIcon.setVisibility(VISIBLE);
                completeIcon.setImageResource(R.drawable.ic_hint);
                taskContentView.setText(getContext().getString(R.string.use_x_prop_end, String.valueOf(((UseXHint) task).x)));
            } else if (task instanceof UseXBucket) {
                completeIcon.setVisibility(VISIBLE);
                completeIcon.setImageResource(R.drawable.icon_bucket_right);
                taskContentView.setText(getContext().getString(R.string.use_x_prop_end, String.valueOf(((UseXBucket) task).x)));
            }
        } else {
            completedView.setVisibility(GONE);
            unfinishView.setVisibility(VISIBLE);

            int resId = getContext().getResources().getIdentifier("icon_gift_level_" + task.taskLevel,
                    "drawable",
                    getContext().getPackageName());
            giftIconStatic.setImageResource(resId);
            // Each branch sets the bar to latestProgress rather than progress, so 0.3 shows 30;
            // the entry view may then animate it to progress.
            if (task instanceof FinishXPic) {
                uncompleteIcon.setVisibility(GONE);
                taskProgressView.setText(getContext().getString(R.string.finish_x_pic, String.valueOf(((FinishXPic) task).x)));
                progressBar.setProgress((int) (100 * task.latestProgress));
                // A task with 3 of 5 pictures done reads "(3/5)" with the 3 coloured.
                String s = "(" + ((FinishXPic) task).curPics + "/" + ((FinishXPic) task).x + ")";
                progressText.setText(highlightText(s, String.valueOf(((FinishXPic) task).curPics)));
            } else if (task instanceof FinishXDaily) {
                uncompleteIcon.setVisibility(GONE);
                taskProgressView.setText(getContext().getString(R.string.finish_x_daily_pic, String.valueOf(((FinishXDaily) task).x)));
                progressBar.setProgress((int) (100 * task.latestProgress));
                String s = "(" + ((FinishXDaily) task).curPics + "/" + ((FinishXDaily) task).x + ")";
                progressText.setText(highlightText(s, String.valueOf(((FinishXDaily) task).curPics)));
            } else if (task instanceof FinishXColorBlock) {
                uncompleteIcon.setVisibility(GONE);
                taskProgressView.setText(getContext().getString(R.string.finish_x_block, String.valueOf(((FinishXColorBlock) task).x)));
                progressBar.setProgress((int) (100 * task.latestProgress));
                // Colour-block tasks count curColorBlocks instead of pictures, in the same format.
                String s = "(" + ((FinishXColorBlock) task).curColorBlocks + "/" + ((FinishXColorBlock) task).x + ")";
                progressText.setText(highlightText(s, String.valueOf(((FinishXColorBlock) task).curColorBlocks)));
            } else if (task instanceof UseXBomb) {
                uncompleteIcon.setVisibility(VISIBLE);
                uncompleteIcon.setImageResource(R.drawable.ic_bomb_check);
                taskProgressView.setText(getContext().getString(R.string.use_x_prop, String.valueOf(((UseXBomb) task).x)));
                // Use-type tasks follow the same pattern with their own counter: curBombs here,
                // then curHints and curBuckets below.
                progressBar.setProgress((int) (100 * task.latestProgress));
                String s = "(" + ((UseXBomb) task).curBombs + "/" + ((UseXBomb) task).x + ")";
                progressText.setText(highlightText(s, String.valueOf(((UseXBomb) task).curBombs)));
            } else if (task instanceof UseXHint) {
                uncompleteIcon.setVisibility(VISIBLE);
                uncompleteIcon.setImageResource(R.drawable.ic_hint);
                taskProgressView.setText(getContext().getString(R.string.use_x_prop, String.valueOf(((UseXHint) task).x)));
                progressBar.setProgress((int) (100 * task.latestProgress));
                String s = "(" + ((UseXHint) task).curHints + "/" + ((UseXHint) task).x + ")";
                progressText.setText(highlightText(s, String.valueOf(((UseXHint) task).curHints)));
            } else if (task instanceof UseXBucket) {
                uncompleteIcon.setVisibility(VISIBLE);
                uncompleteIcon.setImageResource(R.drawable.icon_bucket_right);
                taskProgressView.setText(getContext().getString(R.string.use_x_prop, String.valueOf(((UseXBucket) task).x)));
                progressBar.setProgress((int) (100 * task.latestProgress));
                String s = "(" + ((UseXBucket) task).curBuckets + "/" + ((UseXBucket) task).x + ")";
                // Bucket tasks colour the curBuckets value, the last of the six counters handled.
                progressText.setText(highlightText(s, String.valueOf(((UseXBucket) task).curBuckets)));
            }
        }
    }
}
