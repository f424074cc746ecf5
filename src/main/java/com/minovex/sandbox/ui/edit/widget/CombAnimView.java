/*
 * Shows a combo counter overlay. showCount displays "x" plus the count from 10 upward, pulses the
 * label, plays a one-shot Lottie burst at milestone counts and recolors the label by tier.
 * hideWithFade fades the overlay out after a short delay and then removes it from layout. Both
 * public actions do nothing unless the A/B flag read by isFeedbackEnabled is on.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class CombAnimView extends ConstraintLayout {


    LottieAnimationView combAnim;

    TextView combText;

    public CombAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CombAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_comb_anim, this);
        combAnim = findViewById(R.id.comb_anim);
        combText = findViewById(R.id.comb_text);

        combAnim.setImageAssetsFolder("lot/comb/images");
        combAnim.setAnimation("lot/comb/data.json");
        // Repeat count 0 makes each playAnimation call run the burst once.
        combAnim.setRepeatCount(0);
    }

    /**
     * Scales the label up to 110 percent over 100 ms and back over another 100 ms, pivoting on its
     * bottom-center so it grows upward; the second step is started from the first one's end
     * listener.
     */
    private void playPulse() {
        ScaleAnimation scaleStart = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleStart.setDuration(100);
        ScaleAnimation scaleEnd = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleEnd.setDuration(100);
        scaleStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                combText.startAnimation(scaleEnd);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        combText.startAnimation(scaleStart);
    }

    public void showCount(int count) {
        if(!isFeedbackEnabled()) return;
        // Counts below 10 change nothing, so the overlay keeps whatever visibility and text it
        // had.
        if (count >= 10) {
            combText.setText("x" + count);
            setVisibility(VISIBLE);
            playPulse();
            // Alpha is restored to fully opaque each time the overlay is shown.
            setAlpha(1);
            // The burst fires only on these exact counts, so jumping past a milestone, e.g. from
            // 32 to 34, skips it.
            if (count == 10 || count == 33 || count == 66 || count == 99) {
                combAnim.playAnimation();
            }
            // Tiers: 10 to 32, 33 to 65, 66 to 98, and 99 or more each get their own color.
            if (count < 33) {
                combText.setTextColor(Color.parseColor("#FF8928"));
            } else if (count < 66) {
                combText.setTextColor(Color.parseColor("#FF2626"));
            } else if (count < 99) {
                combText.setTextColor(Color.parseColor("#FF08BB"));
            } else {
                combText.setTextColor(Color.parseColor("#CB00FF"));
            }
        }
    }

    private void hideSelf() {
        setVisibility(GONE);
    }

    public void hideWithFade() {
        if(!isFeedbackEnabled()) return;
        // An overlay that is not visible is left alone, so the fade is not started on a hidden
        // view.
        if (getVisibility() == VISIBLE) {
            combAnim.cancelAnimation();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // The fade waits 500 ms and then takes 320 ms; the view becomes GONE only when the
            // fade ends.
            alphaAnimation.setStartOffset(500);
            alphaAnimation.setDuration(320);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideSelf();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(alphaAnimation);
        }
    }

    /**
     * The flag is queried on every call rather than cached in this view.
     */
    public boolean isFeedbackEnabled() {
        // ab test
        return BitColorABTestManager.getInstance().longPressFeedback();
    }
}
