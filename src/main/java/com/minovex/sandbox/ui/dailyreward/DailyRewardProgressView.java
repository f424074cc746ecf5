/*
 * Draws progress toward two gifts, index 0 at three pictures and index 1 at six. It uses a
 * ProgressBar whose values are scaled by 100 so animated fills move smoothly. Each gift image
 * reflects a ClaimState. Claimed and CannotClaim show static Glide images. CanClaim shows a
 * looping shaking GIF that is clickable. A click goes to OnGiftClickListener, and unless that
 * listener returns true, the gift is redrawn as claimed. releaseGifs must be called to stop the
 * animator and free the GIFs.
 */
package com.minovex.sandbox.ui.dailyreward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.model.ClaimStateHolder;


import app.claim.ClaimState;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class DailyRewardProgressView extends FrameLayout {

    /**
     * Kept so a new fill or releaseGifs can cancel the running one.
     */
    private ObjectAnimator progressAnimator;

    private ProgressBar progressBar;
    private ImageView numberImage3, numberImage6;
    private ImageView giftImage3, giftImage6;
    /**
     * 0, the default when no attributes are given, picks the small layout, and any other value
     * picks the large one.
     */
    private int layoutType;
    private DailyRewardProgressView.OnGiftClickListener giftClickListener;

    public DailyRewardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DailyRewardProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        View.inflate(context, layoutType == 0 ? R.layout.view_dailyreward_progress_small : R.layout.view_dailyreward_progress_large, this);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        giftImage3 = findViewById(R.id.iv_gift_3);
        giftImage6 = findViewById(R.id.iv_gift_6);
        numberImage3 = findViewById(R.id.iv_number_3);
        numberImage6 = findViewById(R.id.iv_number_6);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DailyRewardProgressView);
            // Reads the first attribute of the DailyRewardProgressView styleable, defaulting to 0.
            layoutType = typedArray.getInt(0, 0);
            typedArray.recycle();
        } else {
            layoutType = 0;
        }
    }

    private void onGiftClicked(int giftIndex, ImageView imageView, View view) {
        // With no listener, the click is not accepted and the gift turns claimed right away.
        boolean acceptClick = this.giftClickListener != null && this.giftClickListener.onGiftClick(giftIndex);
        if (!acceptClick) {
            updateGiftView(imageView, ClaimState.Claimed, giftIndex);
        }
    }

    public void animateProgress(ClaimStateHolder nextProgress, @Nullable Runnable onEnd) {
        animateProgressTo(nextProgress.progress, onEnd);
    }

    private void animateProgressTo(int progress, @Nullable Runnable onEnd) {
        if (progressAnimator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise run the old onEnd.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        // Starts from the bar's current value, so an interrupted fill continues smoothly. Going
        // from 2 to 3 pictures animates 200 to 300 over 1500 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(),
                progress * 100);
        Runnable onExecute = onEnd;
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        if (onExecute != null) {
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // One-shot: onEnd runs once when this fill finishes.
                    animation.removeListener(this);
                    onExecute.run();
                }
            });
        }
        animator.start();
        this.progressAnimator = animator;
    }

    private void updateGiftView(ImageView iv, ClaimState state, int index) {
        // Claimed and CannotClaim load static images and drop the click listener. Index 0 uses the
        // "3" art and any other index uses the "6" art.
        RequestManager builder = Glide.with(iv.getContext());
        switch (state) {
            case Claimed:
                builder.load(index == 0 ? R.drawable.ic_daily_reward_gift_claimed_3 : R.drawable.ic_daily_reward_gift_claimed_6).into(iv);
                iv.setOnClickListener(null);
                break;
            case CannotClaim:
                builder.load(index == 0 ? R.drawable.ic_daily_reward_gift_close_3 : R.drawable.ic_daily_reward_gift_close_6).into(iv);
                iv.setOnClickListener(null);
                break;
            case CanClaim:
                int idGifId = index == 0 ? R.drawable.gif_reward_shake_0 : R.drawable.gif_reward_shake_1;
                GifDrawable gifDrawable = GifDrawable.createFromResource(getResources(), idGifId);
                if (gifDrawable == null) {
                    // If the GIF cannot be created, the view keeps whatever image and listener it
                    // had before.
                    break;
                }
                // Clearing Glide first stops an earlier pending Glide load into this view from
                // overwriting the GIF.
                Glide.with(iv).clear(iv);
                iv.setImageDrawable(gifDrawable);
                // 0 loops forever, so a claimable gift keeps shaking.
                gifDrawable.setLoopCount(0);
                gifDrawable.start();
                iv.setOnClickListener(v -> onGiftClicked(index, iv, v));
                break;
        }
    }

    public void releaseGifs() {
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        if (giftImage3 != null) {
            Drawable drawable3 = giftImage3.getDrawable();
            if (drawable3 instanceof GifDrawable) {
                // The image is detached before recycling so the view never draws a recycled GIF.
                giftImage3.setImageDrawable(null);
                ((GifDrawable)drawable3).recycle();
            }
        }
        if (giftImage6 != null) {
            Drawable drawable6 = giftImage6.getDrawable();
            if (drawable6 instanceof GifDrawable) {
                giftImage6.setImageDrawable(null);
                ((GifDrawable)drawable6).recycle();
            }
        }
    }

    /**
     * Values are scaled by 100 to match animateProgressTo. Progress 4 with goal 6 sets 400 of 600.
     */
    public void setProgressState(int progress, int goal, ClaimState state3, ClaimState state6) {
        progressBar.setIndeterminate(false);
        progressBar.setMax(goal * 100);
        progressBar.setProgress(progress * 100);
        progressBar.setMax(goal * 100);
        updateGiftView(giftImage3, state3, 0);
        updateGiftView(giftImage6, state6, 1);
        // Only CannotClaim shows gray numbers; Claimed and CanClaim both show green.
        if (state3 == ClaimState.CannotClaim) {
            numberImage3.setImageResource(R.drawable.ic_3_gray);
        } else {
            numberImage3.setImageResource(R.drawable.ic_3_green);
        }
        if (state6 == ClaimState.CannotClaim) {
            numberImage6.setImageResource(R.drawable.ic_6_gray);
        } else {
            numberImage6.setImageResource(R.drawable.ic_6_green);
        }
    }

    public void setOnGiftClickListener(DailyRewardProgressView.OnGiftClickListener clickListener) {
        this.giftClickListener = clickListener;
    }

    /**
     * Returning true means the listener handles the click and the gift image is left as is.
     * Returning false marks the gift as claimed.
     */
    public interface OnGiftClickListener {

        // return intercept click
        boolean onGiftClick(int giftIndex);
    }
}
